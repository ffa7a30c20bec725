/*
 * Tests WorkerHandler's running of callables and runnables: the state events it dispatches,
 * callbacks and their thread, the count of tasks in progress, reuse of a running task's future,
 * and cancellation. A shared listener collects each task's WorkerStateEvents into a thread-safe
 * list, and callbacks put results into a blocking queue. Tests poll both with timeouts rather than
 * joining threads. JUnit creates a new instance for each test method, so the list and queue start
 * empty every time.
 */
package appcore.worker;

import static appcore.worker.WorkerStates.*;
import static org.junit.Assert.*;

import appcore.message.EventDispatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WorkerHandlerTest
{
  private final List<WorkerStateEvent> events = new CopyOnWriteArrayList<WorkerStateEvent>();
  private final WorkerStateEvent.Listener listener = (source, event) -> events.add(event);
  private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

  private void listenTo(Object task)
  {
    EventDispatcher.getSystemDispatcher().addListener(WorkerStateEvent.class, listener, task);
  }

  /** The states heard for the task so far, once the last one is the given state. */
  private List<WorkerStates> statesUntil(WorkerStates last) throws InterruptedException
  {
    // Polls at most 500 times with 10 ms sleeps, about 5 seconds. On a timeout it still returns
    // whatever states were heard, so the caller's assertion fails and shows them.
    for (int i = 0; i < 500 && (events.isEmpty() || events.get(events.size() - 1).getState() != last); i++)
      Thread.sleep(10);
    List<WorkerStates> states = new ArrayList<WorkerStates>();
    for (WorkerStateEvent event : events)
      states.add(event.getState());
    return states;
  }

  private static Runnable waitingFor(final CountDownLatch release, final AtomicInteger runs)
  {
    // Counts the run before blocking, so a task canceled before it starts leaves the count
    // unchanged.
    return () -> {
      runs.incrementAndGet();
      try
      {
        release.await();
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag that await cleared, so the handler can still see the
        // interruption.
        Thread.currentThread().interrupt();
      }
    };
  }

  @Test
  public void runsCallablesAndCallsTheirCallbacksWithStates() throws Exception
  {
    WorkerHandler worker = WorkerHandler.getInstance();
    Callable<Integer> answer = () -> 42;
    listenTo(answer);
    // The cast selects the event-thread callback. If the callback runs on another thread, the
    // queue gets a marker string and the next assertion fails.
    worker.execute(answer, (WorkerHandler.EDTCallback<Integer>) (task, result) -> results.add(SwingUtilities.isEventDispatchThread() ? result : "off the event thread"));
    // poll returns null after 5 seconds, so a callback that is never called fails the test instead
    // of hanging it.
    assertEquals(42, results.poll(5, TimeUnit.SECONDS));
    assertEquals(Arrays.asList(PENDING, RUNNING, DONE), statesUntil(DONE));
    for (WorkerStateEvent event : events)
      assertSame(answer, event.getSource());
    // A finished task no longer counts as in progress.
    assertEquals(0, worker.size());

    // A plain callback; its thread is not checked.
    worker.execute(() -> "plain", (task, result) -> results.add(result));
    assertEquals("plain", results.poll(5, TimeUnit.SECONDS));
  }

  @Test
  public void failingTasksAreReportedFailedWithOrWithoutCallback() throws Exception
  {
    WorkerHandler worker = WorkerHandler.getInstance();
    Callable<Integer> broken = () -> {
      throw new IOException("broken");
    };
    listenTo(broken);
    worker.execute(broken);
    assertEquals(Arrays.asList(PENDING, RUNNING, FAILED), statesUntil(FAILED));
    // The third event is FAILED, and its error wraps the thrown IOException as its cause.
    assertEquals("broken", events.get(2).getError().getCause().getMessage());
    // Cleared so the next statesUntil sees only the second run's states.
    events.clear();
    worker.execute(broken, (task, result) -> results.add(result));
    assertEquals(Arrays.asList(PENDING, RUNNING, FAILED), statesUntil(FAILED));
    // A failing task never calls its callback.
    assertTrue(results.isEmpty());
    assertEquals(0, worker.size());
  }

  @Test
  public void aTaskInProgressKeepsItsFutureAndAFinishedOneRunsAgain() throws Exception
  {
    WorkerHandler worker = WorkerHandler.getInstance();
    CountDownLatch release = new CountDownLatch(1);
    AtomicInteger runs = new AtomicInteger();
    Runnable task = waitingFor(release, runs);
    listenTo(task);
    Future<Void> first = worker.execute(task);
    // Submitting the same task while it is still blocked returns the same future without starting
    // a second run.
    assertSame(first, worker.execute(task));
    assertEquals(1, worker.size());
    release.countDown();
    statesUntil(DONE);
    assertEquals(0, worker.size());
    // Once the first run is DONE, the same task starts a new run with a new future. The count of 2
    // confirms that it ran twice.
    Future<Void> second = worker.execute(task);
    assertNotSame(first, second);
    second.get(5, TimeUnit.SECONDS);
    assertEquals(2, runs.get());
  }

  @Test
  public void cancelsAWaitingTaskAndRefusesAnUnknownOne() throws Exception
  {
    WorkerHandler worker = new WorkerHandler(1);
    CountDownLatch release = new CountDownLatch(1);
    AtomicInteger runs = new AtomicInteger();
    Runnable waiting = waitingFor(release, runs);
    listenTo(waiting);
    // The first task blocks on the latch. The test relies on this to keep `waiting` from starting,
    // so it can still be canceled.
    worker.execute(waitingFor(release, runs));
    worker.execute(waiting);
    assertTrue(worker.cancel(waiting));
    // A runnable that was never submitted cannot be canceled.
    assertFalse(worker.cancel(waitingFor(release, runs)));
    release.countDown();
    assertEquals(Arrays.asList(PENDING, CANCELED), statesUntil(CANCELED));
    // Gives a canceled task time to run if cancellation had not worked. A count of 1 shows that
    // only the first task ran.
    Thread.sleep(100);
    assertEquals(1, runs.get());
  }
}
