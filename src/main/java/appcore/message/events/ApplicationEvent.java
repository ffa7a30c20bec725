package appcore.message.events;

/**
 * This interface identifies an event which can be send by the {@link EventDispatcher}.
 * 
 * @param <L> The type of the listener which will receive this event.
 */
public interface ApplicationEvent<L>
{
  /**
   * Notifies a listener that this event occurred.
   * 
   * @param listener The listener to notify.
   */
  public void notify(L listener);

  /**
   * Returns the source of this event.
   */
  public Object getSource();
}
