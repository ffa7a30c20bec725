package appcore.message.events;

import java.util.EventObject;

/**
 * Progress Event to notify listeners about progress changed.
 * 
 */
public class ProgressEvent extends EventObject implements ApplicationEvent<ProgressEvent.Listener>
{

  /**
   * Stored as given, with no range check, so negative or large values reach listeners unchanged.
   */
  private int progress;

  /**
   * Creates a new event with the given progress and source.
   * 
   * @param source The source which changed the progress.
   * @param progress The new progress level.
   */
  public ProgressEvent(Object source, int progress)
  {
    super(source);
    this.progress = progress;
  }

  @Override
  public void notify(Listener listener)
  {
    // Listeners get the source and value directly rather than this event.
    listener.progressChanged(getSource(), progress);
  }

  /**
   * The listener interface for this event.
   * 
   */
  public interface Listener
  {
    /**
     * Will be called whenever a progress changed.
     * 
     * @param source The source which changed the progress.
     * @param progress The value of the new progress level.
     */
    public void progressChanged(Object source, int progress);
  }
}
