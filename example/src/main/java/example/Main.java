/*
 * Runs a command-line demo against an ApplicationCore built for "Example" and "appcore". It lists
 * the file types and, when no argument is given, writes a sample text file. It then reads the file
 * back through a reader found for it, creates the first "notes" application, round-trips a small
 * file through local storage and finishes with one task on the worker pool. Each file step goes
 * through run, which subscribes a Printer to the worker's events on the system dispatcher before
 * starting it and blocks until DONE and 100% were heard, so one I/O step ends before the next
 * starts.
 */
package example;

import appcore.ApplicationCore;
import appcore.LocalStorage;
import appcore.application.Application;
import appcore.application.ApplicationDescription;
import appcore.io.FileReader;
import appcore.io.FileWriter;
import appcore.io.IOWorker;
import appcore.io.IOWorkerCallback;
import appcore.message.EventDispatcher;
import appcore.message.events.ProgressEvent;
import appcore.worker.WorkerHandler;
import appcore.worker.WorkerStateEvent;
import appcore.worker.WorkerStates;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Builds the core from the plugins in ./plugins and runs each part of the library once.
 * Usage: example.Main [file.txt]
 */
public class Main {

	/** Prints a worker's state and progress; finished when DONE and 100% were heard. */
	static class Printer implements WorkerStateEvent.Listener, ProgressEvent.Listener {
		/**
		 * The latch starts at two: a DONE state takes one count and a progress of 100 another, in
		 * whichever order they arrive.
		 */
		final CountDownLatch finished = new CountDownLatch(2);

		@Override
		public void stateChanged(Object source, WorkerStateEvent event) {
			System.out.println("  state " + event.getState());
			if (event.getState() == WorkerStates.DONE)
				finished.countDown();
		}

		@Override
		public void progressChanged(Object source, int progress) {
			System.out.println("  progress " + progress + "%");
			if (progress == 100)
				finished.countDown();
		}
	}

	/**
	 * Listeners are added with the worker as source before execute, so none of this worker's
	 * events come before the subscription; the method returns only after the Printer heard both
	 * DONE and 100 for it.
	 */
	static <T> void run(IOWorker<T, File> worker, IOWorkerCallback<T> callback) throws InterruptedException {
		Printer printer = new Printer();
		EventDispatcher.getSystemDispatcher().addListener(WorkerStateEvent.class, printer, worker);
		EventDispatcher.getSystemDispatcher().addListener(ProgressEvent.class, printer, worker);
		worker.execute(callback);
		printer.finished.await();
	}

	public static void main(String[] args) throws Exception {
		ApplicationCore core = ApplicationCore.builder("Example", "appcore").get();
		System.out.println("File types: " + core.getFileTypeHandler().getFileTypes());

		File file;
		// With a path argument that file is read as it is; otherwise a temporary .txt file is
		// created and filled first, so there is something to read.
		if (args.length > 0) {
			file = new File(args[0]);
		} else {
			file = File.createTempFile("appcore-example", ".txt");
			// Removed when the JVM exits, which includes the System.exit calls below.
			file.deleteOnExit();
			FileWriter<String> writer = core.getWriterHandler().getWriter(file, String.class);
			System.out.println("Writing a sample to " + file + " with " + writer.getClass().getSimpleName());
			// The callback ignores the written value, because run already waits for the worker to
			// finish.
			run(IOWorker.createWorker(writer, file, "Hello from the appcore example!"), data -> { });
		}
		FileReader<String> reader = core.getReaderHandler().getReader(file, String.class);
		// getReader gives null when nothing fits this file and String.class; the program then
		// stops with status 1 before any worker is made.
		if (reader == null) {
			System.out.println("No reader reads " + file);
			System.exit(1);
		}
		System.out.println("Reading " + file + " with " + reader.getClass().getSimpleName());
		run(IOWorker.createWorker(reader, file), text -> {
			// A failed read hands the callback null, as IOWorkerTest shows for a throwing reader,
			// and the program exits from inside the callback.
			if (text == null) {
				System.out.println("Could not read " + file);
				System.exit(1);
			}
			System.out.println("  text: " + text);
		});

		// Takes the first description of type "notes"; with none registered, get(0) throws
		// IndexOutOfBoundsException.
		ApplicationDescription notes = core.getApplicationHandler().getApplicationDescriptions("notes").get(0);
		System.out.println("Creating application " + notes.getName());
		Application<String> application = notes.createInstance();
		System.out.println("  created " + application.getClass().getSimpleName());

		LocalStorage storage = core.getLocalStorage();
		// write creates the missing folders under the storage directory, and the try closes the
		// stream so the bytes are written before read opens the file.
		try (OutputStream out = storage.write("greeting.txt")) {
			out.write("Hello, local storage!".getBytes("UTF-8"));
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(storage.read("greeting.txt"), "UTF-8"))) {
			System.out.println("Local storage " + storage.getDirectory() + ": greeting.txt holds \"" + in.readLine() + "\"");
		}

		final CountDownLatch done = new CountDownLatch(1);
		// Computes 6 * 7 on the pool and passes 42 to the callback; the latch keeps main waiting
		// until the callback has printed.
		WorkerHandler.getInstance().execute(() -> 6 * 7, (task, result) -> {
			System.out.println("Task of the worker pool done: 6 * 7 = " + result);
			done.countDown();
		});
		done.await();
		// Ends the JVM explicitly, even if threads started by the core are still alive.
		System.exit(0);
	}
}
