/*
 * Runs file readers and writers through IOWorker. It checks that each callback runs on the Swing
 * event thread with the result, that the system dispatcher delivers RUNNING and then the final
 * state with the worker as source, and that progress reaches 100. A failing reader must end in
 * FAILED with its exception and a null result. The run helper wires a Heard listener, starts the
 * worker and waits, while the result field starts as "none" so a callback that never ran is
 * visible.
 */
package appcore.io;

import static org.junit.Assert.*;

import appcore.message.EventDispatcher;
import appcore.message.events.ProgressEvent;
import appcore.testplugin.TextReader;
import appcore.testplugin.TextWriter;
import appcore.worker.WorkerStateEvent;
import appcore.worker.WorkerStates;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOWorkerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** What the system dispatcher delivered for one worker as source. */
	static class Heard implements WorkerStateEvent.Listener, ProgressEvent.Listener {
		final List<WorkerStates> states = new CopyOnWriteArrayList<WorkerStates>();
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		final List<Object> sources = new CopyOnWriteArrayList<Object>();
		volatile Throwable error;

		@Override
		public void stateChanged(Object source, WorkerStateEvent event) {
			states.add(event.getState());
			// Keeps the error of the latest state event; for FAILED this is the exception the
			// worker threw.
			error = event.getError();
			sources.add(source);
		}

		@Override
		public void progressChanged(Object source, int value) {
			progress.add(value);
			sources.add(source);
		}
	}

	/**
	 * Set by the callback; "off the event thread" replaces the data when the callback ran on
	 * another thread, so the equality checks also check the thread.
	 */
	private final AtomicReference<Object> result = new AtomicReference<Object>("none");

	/** Runs the worker, waits for its callback on the event thread and for the last state. */
	private <T> Heard run(IOWorker<T, File> worker, boolean withProgress, WorkerStates last) throws Exception {
		Heard heard = new Heard();
		EventDispatcher.getSystemDispatcher().addListener(WorkerStateEvent.class, heard, worker);
		EventDispatcher.getSystemDispatcher().addListener(ProgressEvent.class, heard, worker);
		final CountDownLatch called = new CountDownLatch(1);
		worker.execute(data -> {
			result.set(SwingUtilities.isEventDispatchThread() ? data : "off the event thread");
			called.countDown();
		});
		// The callback must run within five seconds or the test fails.
		assertTrue(called.await(5, TimeUnit.SECONDS));
		// Events may still be queued after the callback, so the loop runs the event thread in 10
		// ms steps, up to 500 times (about 5 s), until it has heard the last state and, when
		// asked, 100% progress.
		for (int i = 0; i < 500 && !(heard.states.contains(last) && (!withProgress || heard.progress.contains(100))); i++)
			SwingUtilities.invokeAndWait(() -> sleep());
		// Exactly two states must arrive, RUNNING then the last one, with no repeats.
		assertEquals(Arrays.asList(WorkerStates.RUNNING, last), heard.states);
		for (Object source : heard.sources)
			assertSame(worker, source);
		return heard;
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void readsAFileOffTheEventThreadWithStatesAndProgress() throws Exception {
		File file = folder.newFile("notes.txt");
		Files.write(file.toPath(), "hello".getBytes("UTF-8"));
		Heard heard = run(IOWorker.createWorker(new TextReader(null), file), true, WorkerStates.DONE);
		assertEquals("hello", result.get());
		// Only the final progress value is checked, so intermediate values are allowed.
		assertEquals(Integer.valueOf(100), heard.progress.get(heard.progress.size() - 1));
	}

	@Test
	public void writesAFileOffTheEventThreadWithStatesAndProgress() throws Exception {
		File file = new File(folder.getRoot(), "out.txt");
		Heard heard = run(IOWorker.createWorker(new TextWriter(), file, "written"), true, WorkerStates.DONE);
		assertEquals("written", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals("written", result.get());
		// The writer reports progress once, at 100, and the callback receives the data that was
		// written.
		assertEquals(Arrays.asList(100), heard.progress);
	}

	@Test
	public void aFailingReaderEndsWithNullAndFailedWithItsCause() throws Exception {
		// A lambda reader that always throws; its IOException must come back as the FAILED event's
		// error.
		FileReader<String> broken = source -> {
			throw new IOException("broken");
		};
		// withProgress is false because a failing read never reports 100.
		Heard heard = run(IOWorker.createWorker(broken, folder.newFile("broken.txt")), false, WorkerStates.FAILED);
		assertNull(result.get());
		assertEquals("broken", heard.error.getMessage());
	}
}
