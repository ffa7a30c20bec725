/*
 * Writes data, its first argument, to a target of type T.
 */
package appcore.io;

public interface Writer<T,D> {

	public void write(D source, T file) throws Exception;
	
}
