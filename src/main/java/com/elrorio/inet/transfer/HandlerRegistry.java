package com.elrorio.inet.transfer;

import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.ProtocolMarker;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of known message handlers.
 */
public final class HandlerRegistry
{

  private Map handlersByType;


  /**
   * Constructs registry which will hold the given set of message handlers.
   *
   * @param handlers - handlers
   */
  public HandlerRegistry(MessageHandler[] handlers)
  {
    Assert.notNull(handlers);
    handlersByType = new HashMap();
    for (int i = 0; i < handlers.length; i++)
    {
      handlersByType.put(handlers[i].getMessageClass(), handlers[i]);
    }
  }


  /**
   * Returns the registered handlers.
   *
   * @return message handlers
   */
  public MessageHandler[] getHandlers()
  {
    Collection values = handlersByType.values();
    return (MessageHandler[]) values.toArray(new MessageHandler[values.size()]);
  }


  /**
   * Finds a handler for the message passed as argument.
   *
   * @param message - the message in question
   *
   * @return the handler for the message class, null if none found
   */
  public MessageHandler findHandler(ProtocolMarker message)
  {
    return (MessageHandler) handlersByType.get(message.getClass());
  }
}
