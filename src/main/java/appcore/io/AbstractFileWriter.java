/*
 * Base for file writers that report progress: setProgress fires a ProgressEvent with the writer as
 * source on the system dispatcher, which is private here and cannot be replaced.
 */
package appcore.io;

import appcore.message.EventDispatcher;
import appcore.message.EventProvider;
import appcore.message.events.ProgressEvent;

public abstract class AbstractFileWriter<T> implements FileWriter<T> ,EventProvider{

	private EventDispatcher dispatcher = EventDispatcher.getSystemDispatcher();
	
	
	protected void setProgress(int progress) {
		dispatcher.fireEvent(new ProgressEvent(this, progress));
	}


	@Override
	public EventDispatcher getDispatcher() {
		return dispatcher;
	}

}
