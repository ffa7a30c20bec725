package appcore.worker;

/**
 * The states in which a worker execution can be in.
 * 
 */
public enum WorkerStates
{
  /**
   * State appears when the executable was executed successfully and is done. This state also
   * appears in order to symbolize the finish of a callback.
   */
  DONE,

  /**
   * This state symbolizes that a worker is waiting for his execution.
   */
  PENDING,

  /**
   * This state symbolizes that the worker is currently executing. This is only valid for time
   * between pending and done(or failed).
   */
  RUNNING,

  /**
   * This state symbolizes that the execution of the worker was canceled.
   */
  CANCELED,

  /**
   * This state symbolizes that the execution of the worker failed.
   */
  FAILED
}
