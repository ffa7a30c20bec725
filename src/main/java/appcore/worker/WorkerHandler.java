package appcore.worker;

import appcore.message.EventDispatcher;
import appcore.message.EventProvider;

import com.google.inject.Singleton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * WorkerHandler is responsible for handling Tasks(Runnables or Callables) in FIFO order. This
 * handler also maintains a pool of threads to execute tasks in parallel.
 * 
 */
@Singleton
public class WorkerHandler implements EventProvider
{
  protected static WorkerHandler instance = null;

  /**
   * Executor responsible for running submitted tasks in parallel.
   */
  protected ThreadPoolExecutor executor;

  /**
   * Futures produced by this handler mapped to their executable(runnable/callable) .
   */
  protected final Map<Object, Task> submittedFutures;

  /**
   * Futures produced by this handler mapped to the appropriate Task object.
   */
  protected final Map<Future, Task> tasks;

  /**
   * Dispatcher to fire states of tasks.
   */
  protected EventDispatcher dispatcher;

  /**
   * Creates a new Worker handler with the given fixed pool size and the system dispatcher.
   * 
   * @param numberOfThreads The number of threads which will be used for tasks.
   * 
   */
  public WorkerHandler(int numberOfThreads)
  {
    this();
    // Equal core and maximum size with zero keep-alive give a fixed pool. The unbounded queue
    // holds further tasks until a thread frees up.
    this.executor = new CatchTerminationExecutor(numberOfThreads, numberOfThreads, 0L,
      TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
  }

  /**
   * Creates a new worker handler with the given number of threads and dispatcher.
   * 
   * @param numberOfThreads The number of threads which will be used for tasks.
   * @param dispatcher The dispatcher which will be used for state changes.
   */
  public WorkerHandler(int numberOfThreads, EventDispatcher dispatcher)
  {
    this(numberOfThreads);
    this.dispatcher = dispatcher;
  }

  /**
   * Leaves executor unset. A subclass using this constructor must assign one before any task is
   * started.
   */
  protected WorkerHandler()
  {
    this.dispatcher = EventDispatcher.getSystemDispatcher();
    // Keyed by the submitted Runnable or Callable through its equals and hashCode. While an entry
    // remains, resubmitting returns its Future. Locking on this map uses the same lock as its own
    // methods, and that lock also guards tasks.
    this.submittedFutures = Collections.synchronizedMap(new HashMap<Object, Task>());
    // Keyed by the Future the executor runs, so beforeExecute and afterExecute can map their
    // Runnable back to its Task.
    this.tasks = Collections.synchronizedMap(new HashMap<Future, Task>());
  }

  /**
   * Returns the default worker with a default number of 3 worker threads and any name for toString
   * method. This default worker uses the system dispatcher.
   * 
   * @return The default worker.
   */
  public static synchronized WorkerHandler getInstance()
  {
    // Creates a three-thread handler on the system dispatcher on first use and reuses it
    // afterwards.
    if (instance == null)
    {
      instance = new WorkerHandler(3)
      {
        @Override
        public String toString()
        {
          return "Default Worker";
        }
      };
    }
    return instance;
  }

  protected <T> Task createTask(Callable<T> task, Callback<T> callback)
  {
    return new Task<T>(task, callback);
  }

  protected <T> Task createTask(Runnable task, Callback<T> callback)
  {
    return new Task<T>(task, callback);
  }

  /**
   * Executes the given callable and calls callback.done(Object, T) with the return result(from
   * {@link Callable#call()}) of the task when it was finished. If there are more tasks in the
   * queue, they will wait until this task is finished. If this task is still in progress, the
   * Future of that run will be returned.
   * 
   * @param task The task to execute.
   * @param callback Callback which will be executed after the execution of the task. If null, then
   * no callback will be used.
   * 
   * @return The return Future of the given task.
   */
  @SuppressWarnings("unchecked")
  public <T> Future<T> execute(Callable<T> task, Callback<T> callback)
  {
    synchronized (submittedFutures)
    {
      if (this.submittedFutures.containsKey(task))
      {
        return this.submittedFutures.get(task).future;
      }
      else
      {
        // Fired before start(), so this call comes before the RUNNING one made from beforeExecute.
        fireState(task, WorkerStates.PENDING);
        Task t = createTask(task, callback);
        this.submittedFutures.put(task, t);
        // Unchecked cast of the executor's Future for this callable.
        return (Future<T>) t.start();
      }
    }
  }

  /**
   * Executes the given runnable and calls the given callback when it is finished. If there are more
   * tasks in the queue, they will wait until this task is finished. If this task is still in
   * progress, the Future of that run will be returned.
   * 
   * @param task The task to execute.
   * @param callback Callback which will be executed after the execution of the task. If null, then
   * no callback will be used.
   * @return The return Future of the given task.
   */
  @SuppressWarnings("unchecked")
  public Future<Void> execute(Runnable task, Callback<Void> callback)
  {
    synchronized (submittedFutures)
    {
      if (this.submittedFutures.containsKey(task))
      {
        return this.submittedFutures.get(task).future;
      }
      else
      {
        Task t = createTask(task, callback);
        this.submittedFutures.put(task, t);
        // Here the entry is stored before PENDING is fired. Both happen before start().
        fireState(task, WorkerStates.PENDING);
        return (Future<Void>) t.start();
      }
    }
  }

  /**
   * Executes the given Runnable. If there are more tasks in the queue, they will wait until this
   * task is finished.
   * 
   * @param runnable The runnable to execute.
   * @return The Future of the given Runnable which represent the execution of this Runnable.
   */
  public Future<Void> execute(Runnable runnable)
  {
    return execute(runnable, null);
  }

  /**
   * Executes the given callable. If there are more tasks in the queue, they will wait until this
   * task is finished.
   * 
   * @param callable The callable to execute.
   * @return The Future of the given Callable which represent the execution of this Callable.
   */
  public <T> Future<T> execute(Callable<T> callable)
  {
    return execute(callable, null);
  }

  /**
   * Fires a new event over the dispatcher this handler uses. The event will represent the change of
   * the state of the given executable.
   * 
   * @param task The Runnable or Callable which changed the state.
   * @param state The new state of the executable.
   */
  protected void fireState(Object task, WorkerStates state)
  {
    this.dispatcher.fireEvent(new WorkerStateEvent(task, state));
  }

  /**
   * Fires a new event over the dispatcher this handler uses. The event will represent the change of
   * the state of the given executable.
   * 
   * @param task The Runnable or Callable which changed the state.
   * @param state The new state of the executable.
   * @param error The exception which cause the failure of the task.
   */
  protected void fireState(Object task, WorkerStates state, Throwable error)
  {
    this.dispatcher.fireEvent(new WorkerStateEvent(task, state, error));
  }

  /**
   * Cancels the given Runnable which was already submitted before.
   * 
   * @param r The Runnable to cancel.
   * @return <code>true</code> if the task was canceled or <code>false</code> if it was not
   * submitted or could not be canceled.
   */
  @SuppressWarnings("unchecked")
  public boolean cancel(Runnable r)
  {
    Task task = null;

    synchronized (submittedFutures)
    {
      task = this.submittedFutures.get(r);
    }

    if (task == null)
    {
      return false;
    }

    if (task.future != null)
    {
      // cancel(true) interrupts a running task. On success both maps drop it and CANCELED is fired
      // with the original executable.
      if (task.future.cancel(true))
      {
        synchronized (submittedFutures)
        {
          this.submittedFutures.remove(r);
          this.tasks.remove(task.future);
        }
        fireState(task.getExecutable(), WorkerStates.CANCELED);
        return true;
      }
      else if (task.future.isCancelled() || task.future.isDone())
      {
        // The task already finished or was cancelled elsewhere. The entries are dropped and true
        // is returned, with no event fired.
        synchronized (submittedFutures)
        {
          this.submittedFutures.remove(r);
          this.tasks.remove(task.future);
        }
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      // No Future was assigned, so there is no tasks entry to drop.
      synchronized (submittedFutures)
      {
        this.submittedFutures.remove(r);
      }
      return true;
    }
  }

  @SuppressWarnings("unchecked")
  public boolean cancel(Callable r)
  {
    Task task = null;

    synchronized (submittedFutures)
    {
      task = this.submittedFutures.get(r);
    }

    if (task == null)
    {
      return false;
    }

    if (task.future != null)
    {
      // Unlike cancel(Runnable), a task that has already completed gives false here.
      if (task.future.cancel(true))
      {
        synchronized (submittedFutures)
        {
          this.submittedFutures.remove(r);
          this.tasks.remove(task.future);
        }
        fireState(task.getExecutable(), WorkerStates.CANCELED);
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      synchronized (submittedFutures)
      {
        this.submittedFutures.remove(r);
      }
      return true;
    }
  }

  /**
   * @return The event dispatcher which is used by this worker handler.
   */
  public EventDispatcher getDispatcher()
  {
    return this.dispatcher;
  }

  /**
   * Callback interface, has to be implemented in order to use the Callbacks.
   */
  public interface Callback<T>
  {
    /**
     * Gets called when the task was done.
     * 
     * @param task The task which is done.
     * @param result The return result of the task.
     */
    public void done(Object task, T result);
  }

  /**
   * Callback interface for callbacks which should be executed on the EDT(EventDispatchThread).
   */
  public interface EDTCallback<T> extends Callback<T>
  {

  }

  /**
   * Returns the number of currently submitted tasks.
   * 
   * @return The number of submitted tasks which are currently in progress.
   */
  public int size()
  {
    synchronized (this.submittedFutures)
    {
      // Counts the entries in submittedFutures, so queued tasks count as well as running ones.
      return this.submittedFutures.size();
    }
  }

  /**
   * ThreadPoolExecutor which catches Termination of a task to provide call-back functions.
   */
  @SuppressWarnings("rawtypes")
  class CatchTerminationExecutor extends ThreadPoolExecutor
  {
    private final Logger log = Logger.getLogger(CatchTerminationExecutor.class);

    public CatchTerminationExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
      BlockingQueue<Runnable> workQueue)
    {
      super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
      super.afterExecute(r, t);
      // Taking this lock waits out any start() still between submit and tasks.put, so the lookup
      // below finds the entry.
      synchronized (submittedFutures)
      {
        // r is the FutureTask that submit() handed to the pool, the same object used as a key in
        // tasks.
        final Task task = tasks.get(r);
        Exception error = null;

        // For submitted tasks t is null even when the task threw. The exception stays in the
        // future and surfaces from get(), so the result of every known task is read.
        if (task != null && t == null)
        {
          try
          {
            // Returns at once: run() has finished, so get() yields the result or throws.
            final Object data = task.future.get();

            if (task.callback instanceof EDTCallback)
            {
              // data is captured in a final local so the callback can read it when the EDT runs it
              // later.
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  task.callback.done(task.getExecutable(), data);
                }
              });
            }
            else if (task.callback != null)
            {
              task.callback.done(task.getExecutable(), data);
            }
          }
          catch (InterruptedException e)
          {
            log.error("Interruption while waiting for results of " + task, e);
            error = e;
          }
          catch (Exception e)
          {
            log.error("Execution of " + task + " failed with exception :" + e.getMessage(), e);
            error = e;
          }
          finally
          {
            // Drops the executable's entry so the same Runnable or Callable can be submitted
            // again.
            submittedFutures.remove(task.callable != null ? task.callable : task.runnable);
          }
        }

        if (error != null)
        {
          if (task != null)
          {
            fireState(task.getExecutable(), WorkerStates.FAILED, error);
            tasks.remove(r);
          }
          else
          {
            fireState(r, WorkerStates.FAILED, error);
          }
        }
        else
        {
          if (task != null)
          {
            fireState(task.getExecutable(), (t == null ? WorkerStates.DONE : WorkerStates.FAILED));
            tasks.remove(r);
          }
          else
          {
            fireState(r, (t == null ? WorkerStates.DONE : WorkerStates.FAILED));
          }
        }
      }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r)
    {
      Object source = r;
      Task task;
      // Taking this lock waits out a start() still between submit and tasks.put, so listeners get
      // the original executable; only a task that is no longer known gives the pool's wrapper.
      synchronized (submittedFutures)
      {
        task = tasks.get(r);
      }
      if (task != null)
      {
        source = task.getExecutable();
      }
      fireState(source, WorkerStates.RUNNING);
      super.beforeExecute(t, r);
    }
  }

  /**
   * Task is used for managing Streams of execution - it represents a task to be run and gives
   * access to its state.
   * 
   */
  public class Task<T>
  {
    protected final Callable<T> callable;
    protected final Runnable runnable;
    protected final Callback<T> callback;
    protected Future future;

    public Task(Callable<T> tCallable, Callback<T> callback)
    {
      this.callable = tCallable;
      this.callback = callback;
      this.runnable = null;
    }

    public Task(Runnable runnable, Callback<T> callback)
    {
      this.runnable = runnable;
      this.callback = callback;
      this.callable = null;
    }

    public Future<?> start()
    {
      // submit and tasks.put share one lock with afterExecute, so a task that finishes immediately
      // is still found there.
      synchronized (submittedFutures)
      {
        if (callable != null)
          this.future = executor.submit(callable);
        else
          this.future = executor.submit(runnable);
        tasks.put(future, this);
      }
      return future;
    }

    public Object getExecutable()
    {
      // The object the caller submitted, used as the event source and as the key in
      // submittedFutures.
      return callable == null ? runnable : callable;
    }
  }
}
