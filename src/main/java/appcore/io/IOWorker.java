/*
 * Runs one read or write on a SwingWorker background thread and republishes its lifecycle on the
 * system dispatcher, with the worker as source. The reader constructors store a reader and its
 * source, and the writer constructor stores a writer, a target and the data. doInBackground reads
 * when a reader is set and writes otherwise. Progress from an EventProvider reader or writer feeds
 * SwingWorker's progress, and the property listener turns progress and state changes into
 * ProgressEvent and WorkerStateEvent. When the work ends, done hands the data to the callback
 * given to execute, if there is one.
 */
package appcore.io;

import appcore.message.EventDispatcher;
import appcore.message.EventProvider;
import appcore.message.events.MessageType;
import appcore.message.events.ProgressEvent;
import appcore.worker.WorkerStateEvent;
import appcore.worker.WorkerStates;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.concurrent.ExecutionException;

import org.jdesktop.swingworker.SwingWorker;
import org.jdesktop.swingworker.SwingWorker.StateValue;

public class IOWorker<T,S> extends SwingWorker<T, T> implements EventProvider {

	public static final MessageType STATE_MESSAGE = MessageType.get("IOWORKER_STATE");


	private Reader<S,T> reader;
	private FileWriter<T> writer;
	/**
	 * Holds the data to write, or the read result once doInBackground has run.
	 */
	private T data;
	private S source;



	private EventDispatcher dispatcher = EventDispatcher.getSystemDispatcher();


	//Listener section

	private ProgressEvent.Listener messageDelegateListener = new ProgressEvent.Listener() {

		@Override
		public void progressChanged(Object source, int currentProgress) {
			// Pushes the inner progress into SwingWorker.setProgress, which takes only 0 to 100
			// and fires the progress property change handled below.
			setProgress(currentProgress);
		}
	};

	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// SwingWorker's STARTED is RUNNING here; PENDING and DONE keep their names, except that
			// a read or write that threw ends FAILED with its cause.
			if(evt.getPropertyName().equalsIgnoreCase("state")) {
				// WorkerStates.valueOf needs constants named PENDING and DONE; any other name
				// throws IllegalArgumentException.
				WorkerStates state = evt.getNewValue() == StateValue.STARTED ? WorkerStates.RUNNING : WorkerStates.valueOf(evt.getNewValue().toString());
				Throwable error = null;
				// get() rethrows the background exception wrapped in ExecutionException. A
				// cancelled worker is skipped, because get() would throw CancellationException
				// there.
				if (state == WorkerStates.DONE && !isCancelled()) {
					try {
						get();
					} catch (ExecutionException e) {
						state = WorkerStates.FAILED;
						error = e.getCause();
					} catch (InterruptedException e) {
						// Restores the interrupt flag that catching InterruptedException cleared.
						Thread.currentThread().interrupt();
					}
				}
				dispatcher.fireEvent(new WorkerStateEvent(IOWorker.this, state, error));
			}
			if(evt.getPropertyName().equalsIgnoreCase("progress"))
				dispatcher.fireEvent(new ProgressEvent(IOWorker.this, ((Integer) evt.getNewValue()) ));

		}

	};
	
	private IOWorkerCallback<T> callback;

	////End listener section

	protected IOWorker() {
		// Every public constructor calls this first, so each worker relays its own state and
		// progress.
		addPropertyChangeListener(propertyChangeListener);
	}
	
	public IOWorker(FileReader<T> reader, S file) {
		this();
		if(reader==null)
			throw new NullPointerException("Null Reader is not allowed!");
		// Unchecked cast: a FileReader only takes a File, so S is meant to be File here.
		this.reader = (Reader<S, T>) reader;
		this.source = file;
		if(reader instanceof EventProvider)
			registerListener((EventProvider)reader);
	}
	
	

	public IOWorker(Reader<S, T> reader, S source) {
		this();
		if(reader==null)
			throw new NullPointerException("Null Reader is not allowed!");
		this.reader = reader;
		this.source = source;
		if(reader instanceof EventProvider)
			registerListener((EventProvider)reader);
	}


	public void execute(IOWorkerCallback<T> callback) {
		// Stored before the start so that done() finds it; the inherited execute() leaves it null,
		// and then no callback runs.
		this.callback = callback;
		super.execute();
	}
	

	public IOWorker(FileWriter<T> writer, S file, T data) {
		this();
		if(writer==null)
			throw new NullPointerException("Null riter is not allowed!");
		this.writer = writer;
		this.source = file;
		this.data = data;
		if(writer instanceof EventProvider)
			registerListener((EventProvider)writer);
	}


	private void registerListener(EventProvider eventProvider) {
		// Subscribes to ProgressEvents on the provider's own dispatcher, passing the provider as
		// the third argument.
		eventProvider.getDispatcher().addListener(ProgressEvent.class, messageDelegateListener, eventProvider);
	}

	@Override
	public EventDispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	protected T doInBackground() throws Exception {
		if (reader != null)	{
			// If read throws, data keeps its earlier value, which is null for a reader worker.
			data=reader.read(source);
		}else{
			// The source is cast to File, so a writer worker whose source is not a File fails here
			// and ends FAILED.
			writer.write(data,(File)source);
		}
		return data;
	}


	/**
	 * This also runs after a failure or a cancel; a failed read passes null to the callback, and
	 * the state event of a failure is FAILED with its cause.
	 */
	@Override
	protected void done() {
		super.done();
		if (callback != null) {
			callback.done(data);
		}
	}

	/**
	 * These factories fix the source type to File for file readers and writers, and keep it
	 * generic for other readers.
	 */
	public static <T> IOWorker<T, File> createWorker(FileWriter<T> writer, File file, T data) {
		return new IOWorker<T, File>(writer, file, data);
	}

	public static <T> IOWorker<T, File> createWorker(FileReader<T> reader, File file) {
		return new IOWorker<T, File>(reader, file);	
	}

	public static <T, S> IOWorker<T, S> createWorker(Reader<S, T> reader, S source) {
		return new IOWorker<T, S>(reader, source);
	}

}
