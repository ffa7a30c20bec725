package appcore.worker;

import appcore.message.events.ApplicationEvent;

import java.util.EventObject;

/**
 * WorkerStateEvent provides information about a state change of a executable of this framework.
 * This event can be fired on the system dispatcher and over other dispatchers. There will only be
 * fired events if a executable uses a worker pool to execute.
 * 
 * 
 */
public class WorkerStateEvent extends EventObject implements ApplicationEvent<WorkerStateEvent.Listener> {
  private final WorkerStates state;
  /**
   * May be null. In WorkerHandler a cause is passed only together with FAILED.
   */
  private final Throwable error;

  /**
   * Creates a event with the given state and source.
   * 
   * @param source The source which caused the change of the state.
   * @param state The new state of the source.
   */
  public WorkerStateEvent(Object source, WorkerStates state) {
    // Delegates with a null error, so getError() returns null for events built this way.
    this(source, state, null);
  }

  /**
   * Creates a event with the given state, source and error. The error might be <code>null</code>.
   * 
   * @param source The source which caused the change of the state.
   * @param state The new state of the source.
   * @param error The error which was thrown or <code>null</code>.
   * 
   * @see #getError()
   */
  public WorkerStateEvent(Object source, WorkerStates state, Throwable error) {
    super(source);
    this.state = state;
    this.error = error;
  }

  /**
   * Gets the new state of this event.
   * 
   * @return The new state of the source of this event.
   */
  public WorkerStates getState() {
    return state;
  }

  /**
   * Gets the error of this event - the error which caused the fail.
   * 
   * @return The error which caused the fail or <code>null</code> if no error was caused.
   */
  public Throwable getError() {
    return error;
  }

  @Override
  public void notify(Listener listener) {
    // Hands over both the source and the whole event, so listeners can read the state and the
    // error.
    listener.stateChanged(getSource(), this);
  }

  /**
   * This should be implemented by listeners of this event.
   * 
   */
  public interface Listener {
    /**
     * Will be called whenever a state changed.
     * 
     * @param source The worker which changed the state.
     * @param event The event containing the new state.
     */
    public void stateChanged(Object source, WorkerStateEvent event);
  }

  @Override
  public String toString() {
    // Relies on the source's own toString() to name the worker.
    return "Worker : " + getSource() + " - State: " + state;
  }
}
