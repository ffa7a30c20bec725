package appcore.message.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * This event is a {@link EventObject} which can also have a number of {@link MessageType}s. So a
 * MessageEvent can be of multiple types at the same time.
 * 
 */
public class MessageEvent<T> extends EventObject implements ApplicationEvent<MessageEvent.Listener<T>>
{
  /**
   * List of message types of this event.
   */
  private List<MessageType> messageTypes;

  /**
   * The message of this event.
   */
  private T message;

  /**
   * Creates a new message event with the given types, message and source.
   * 
   * @param source The source of this event.
   * @param messageTypes The message types of this event.
   * @param message The message of this event.
   */
  public MessageEvent(Object source, List<MessageType> messageTypes, T message)
  {
    super(source);
    // The given list is kept by reference, not copied, so later changes by the caller show in
    // getMessageTypes().
    this.messageTypes = messageTypes;
    this.message = message;
  }

  /**
   * Creates a new message event with the given type, message and source.
   * 
   * @param source The source of this event.
   * @param messageType The message type of this event.
   * @param message The message of this event.
   */
  public MessageEvent(Object source, MessageType messageType, T message)
  {
    super(source);
    // A fresh list holding exactly one type, so this event never shares its list.
    this.messageTypes = new ArrayList<MessageType>();
    this.messageTypes.add(messageType);
    this.message = message;
  }

  /**
   * Returns the message types of this event.
   * 
   * @return The message types or an empty list.
   */
  public List<MessageType> getMessageTypes()
  {
    // A read-only view. Callers cannot change the types, but it throws NullPointerException if the
    // event was built with a null list.
    return Collections.unmodifiableList(messageTypes);
  }

  /**
   * Returns the message of this message event.
   * 
   * @return The message or null.
   */
  public T getMessage()
  {
    return message;
  }

  @Override
  public void notify(Listener<T> listener)
  {
    // Passes the event itself, so listeners read types and message from it.
    listener.messageReceived(this);
  }

  /**
   * This listener can be used to be notified of this event.
   * 
   */
  public interface Listener<T>
  {
    /**
     * This method will be called whenever a new message was published.
     * 
     * @param e The event occurred.
     */
    public void messageReceived(MessageEvent<T> e);
  }
}
