package appcore.message.events;

/**
 * This event is fired to notify listeners about an error. Typically the error should be displayed to the user in a
 * friendly way. Such an error will always have the {@link MessageType#ERROR} set.
 * 
 */
public class ErrorMessageEvent extends MessageEvent
{
  /**
   * An optional exception which caused this error message. May be null.
   */
  private Throwable error;

  /**
   * Creates a new error message event with the given message and source.
   * 
   * @param source The source of this event.
   * @param message The message of this event.
   */
  public ErrorMessageEvent(Object source, String message)
  {
    super(source, MessageType.ERROR, message);
  }

  /**
   * Creates a new error message event with the given error, which provides the message for the
   * error
   * (error.getLocalizedMessage()) and the {@link MessageType#ERROR} set.
   * 
   * @param source The source of this event.
   * @param error The error which caused this event.
   * 
   * @see Throwable#getLocalizedMessage()
   */
  public ErrorMessageEvent(Object source, Throwable error)
  {
    // The error must not be null, since its message is read before the field is set. A Throwable
    // created without a message gives a null message here.
    super(source, MessageType.ERROR, error.getLocalizedMessage());
    this.error = error;
  }

  /**
   * Creates a new error message event with the given error, message and source.
   * 
   * @param source The source of this event.
   * @param errorMessage The user friendly error message of this event.
   * @param error The error which caused this event.
   */
  public ErrorMessageEvent(Object source, String errorMessage, Throwable error)
  {
    super(source, MessageType.ERROR, errorMessage);
    this.error = error;
  }

  /**
   * Returns the error which caused this event.
   */
  public Throwable getError()
  {
    return error;
  }

  /**
   * Returns the error message of this error.
   */
  public String getErrorMessage()
  {
    // The superclass is used raw, so getMessage() returns Object; a null message gives null.
    return getMessage() == null ? null : getMessage().toString();
  }
}
