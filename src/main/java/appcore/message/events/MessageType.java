package appcore.message.events;

import java.util.HashMap;
import java.util.Map;

public class MessageType
{
  /**
   * This must stay declared before the constants below. Static fields initialise in textual order,
   * and ERROR and the others call get(), which needs this map to exist.
   */
  private static Map<String, MessageType> types = new HashMap<String, MessageType>();

  /**
   * MessageType for Error Messages.
   * 
   * @see ErrorMessageEvent
   */
  public static final MessageType ERROR = MessageType.get("ERROR MESSAGE");

  /**
   * MessageType for Warning Messages.
   */
  public static final MessageType WARN = MessageType.get("WARN MESSAGE");

  /**
   * MessageType for Informational Messages.
   */
  public static final MessageType INFO = MessageType.get("INFO MESSAGE");

  /**
   * MessageType for Question Messages. These messages might request the user for a decision i.e.
   * "Yes" or "No".
   */
  public static final MessageType QUESTION = MessageType.get("QUESTION MESSAGE");

  /**
   * Type name of this message type.
   */
  private String type;

  /**
   * Creates a new MessageType with the given type.
   * 
   * @param type The name of the type. Must not be null.
   */
  private MessageType(String type)
  {
    if (type == null)
    {
      throw new IllegalArgumentException("MessageType(null) not allowed");
    }

    this.type = type;
  }

  /**
   * Returns the message type name of this type. Never null.
   */
  public String getType()
  {
    return type;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj != null && obj instanceof MessageType)
    {
      // Equality and hashCode both use only the name, which keeps them consistent for use as map
      // keys.
      return (((MessageType) obj).getType()).equals(getType());
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return getType().hashCode();
  }

  /**
   * Returns a MessageType with the given type. There is always only one type with a certain name.
   * So {@link MessageType#get(String)} will return the same instance for the same name.
   * 
   * @param type The type name of the requested {@link MessageType}s.
   * @return The requested {@link MessageType}.
   * @throws IllegalArgumentException if type is null.
   */
  public static MessageType get(String type)
  {
    // A null name misses the map and reaches the constructor, which throws
    // IllegalArgumentException, so nothing is stored for it.
    MessageType t = MessageType.types.get(type);

    if (t == null)
    {
      t = new MessageType(type);
      MessageType.types.put(type, t);
    }

    return t;
  }
}
