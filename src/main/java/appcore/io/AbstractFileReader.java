/*
 * Base for file readers that report progress: setProgress fires a ProgressEvent with the reader as
 * source on the system dispatcher, which getDispatcher returns.
 */
package appcore.io;

import appcore.message.EventDispatcher;
import appcore.message.EventProvider;
import appcore.message.events.ProgressEvent;

public abstract class AbstractFileReader<T> implements FileReader<T>, EventProvider{

	protected EventDispatcher dispatcher = EventDispatcher.getSystemDispatcher();
	
	protected void setProgress(int progress) {
		dispatcher.fireEvent(new ProgressEvent(this, progress));
	}

	@Override
	public EventDispatcher getDispatcher() {
		return dispatcher;
	}

}
