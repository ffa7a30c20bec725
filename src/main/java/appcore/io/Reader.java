/*
 * Turns a source of type S into data of type T.
 */
package appcore.io;

public interface Reader<S,T> {

	public T read(S source) throws Exception;
	
}
