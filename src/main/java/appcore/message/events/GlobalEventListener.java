package appcore.message.events;

/**
 * Listener to receive all events fired on the {@link appcore.message.EventDispatcher}.
 * 
 */
public interface GlobalEventListener
{
  /**
   * Will be implemented by the listener. It receives all events fired by the dispatcher.
   * 
   * @param event The event which was fired.
   */
  public void eventReceived(ApplicationEvent event);
}
