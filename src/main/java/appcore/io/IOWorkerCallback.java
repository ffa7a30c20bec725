/*
 * Receives an IOWorker's data when the worker ends; after a failed read the data is null.
 */
package appcore.io;

public interface IOWorkerCallback<T> {
	
	public void done(T result);
}
