package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Accepts channel open requests and hands the opened connections to
 * handlers registered by name.
 */
public class HandlerRegistry3 implements ContextAware, RangeEventHandler,
    MessageListener {
  public static final int MAX_VALUE_A = 0x7E70;
  public static final int MAX_VALUE_B = 0x7E70;

  protected static final String HANDLED_KEY
         = decodeString(toXorChars(""));
  protected static final String TOKEN_KEY
         = decodeString(toXorChars(""));

  protected final long maxBytes;
  protected final long maxTime;
  protected final Map handlers;
  protected final TaskExecutor executor;

  private static final String[] decodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };

  /**
   * Creates an instance of the handler.
   *
   * @param maxBytes the first limit passed to new connections, must be
   *                 greater than <code>0</code>
   * @param maxTime  the second limit passed to new connections, must be
   *                 greater than <code>0</code>
   * @throws IllegalArgumentException if <code>maxBytes</code> or
   *                                  <code>maxTime</code> is less than
   *                                  <code>1</code>
   */
  public HandlerRegistry3(long maxBytes, long maxTime) {
    Assert.greater(maxBytes, 0, decodedStrings[3]);
    this.maxBytes = maxBytes;

    Assert.greater(maxTime, 0, decodedStrings[4]);
    this.maxTime = maxTime;

    handlers = new HashMap();

    executor = new MultiThreadedExecutor(true);
  }

  /**
   * Creates an instance of the handler.
   */
  public HandlerRegistry3() {
    this(MAX_VALUE_A, MAX_VALUE_B);
  }

  /**
   * Registers a handler.
   *
   * @param key     the key to use for the handler, cannot be
   *                <code>null</code>
   * @param handler the handler that will process the request, cannot be
   *                <code>null</code>
   * @throws IllegalArgumentException if <code>key</code> or
   *                                  <code>handler</code> is
   *                                  <code>null</code>
   */
  public void register(String key, ContextAware handler) {
    Assert.notNull(key);
    Assert.notNull(handler);

    handlers.put(key, handler);
  }

  /**
   * Unregisters a handler.
   *
   * @param key the key of the handler
   */
  public void unregister(String key) {
    handlers.remove(key);
  }

  /**
   * Returns a registered handler.
   *
   * @param key the key of the handler to retrieve
   * @return the registered handler, or <code>null</code> if not found
   */
  public ContextAware getHandler(String key) {
    return (ContextAware) handlers.get(key);
  }

  /**
   * Returns key names registered with the handler.
   *
   * @return key names registered with the handler, never <code>null</code>
   */
  public String[] getNames() {
    Collection collection = handlers.keySet();
    return (String[]) collection.toArray(new String[collection.size()]);
  }

  /**
   * Registers command handlers.
   *
   * @param context the handling context
   * @return always <code>true</code>
   */
  public boolean install(ServiceContext context) {
    bindHandlers(context);
    return true;
  }

  /**
   * Opens a connection for the received request and confirms it, or
   * reports a failure if the connection cannot be handled.
   *
   * @param request the command to handle
   */
  public void handleRange(RangeCommand request) {
    ServiceContext context = request.getContext();
    long localChannelId = new ValueResponse(context).dispatch().getValue();

    ChannelConnection connection = new ChannelConnection(context,
        localChannelId, request.getIndex(), maxBytes, request.getOffset(), maxTime,
        request.getLength(), false);
    connection.setAttribute(decodedStrings[2], TOKEN_KEY);

    try {
      new ContextEvent(context, connection).handle();
      new RangeEvent(context, connection.getRemoteChannelId(),
          connection.getChannelId(), connection.getLocalWindowSize(),
          connection.getMaxPacketSize(), new byte[0]).send();
    }
    catch (HandleException e) {
      new KeyExchangeMessage(context, request.getIndex(), 4L,
          decodedStrings[0], decodedStrings[1]).send();

      connection.destroy();
    }
    finally {
      request.setHandled();
    }
  }

  public void onMessage(FileListing message) {
    ServiceContext context = message.getContext();
    try {
      ChannelConnection connection = new ResultEvent(context,
          message.getChannelId()).await().getResult();
      // only connections opened by handleRange and not yet taken over are handled
      if (!TOKEN_KEY.equals(connection.getAttribute(decodedStrings[2]))
          || (connection.getAttribute(HANDLED_KEY) != null)) {
        if (message.isReplyRequired()) {
          new LongValueMessage(context, connection
              .getRemoteChannelId()).send();
        }
        return;
      }

      boolean success = tryHandle(context, message.getName(), connection);
      if (message.isReplyRequired()) {
        (success
            ? new TimestampEvent(context, connection
            .getRemoteChannelId())
            : new LongValueMessage(context, connection
                .getRemoteChannelId())).send();
      }
    }
    catch (HandleException ignore) {
      if (message.isReplyRequired()) {
        new AltLongValueEvent(context, message.getId()).send();
      }
    }
    finally {
      message.setHandled();
    }
  }

  protected void bindHandlers(ServiceContext context) {
    context.bind(RangeCommand.class, this);
    context.bind(FileListing.class, this);
  }

  protected boolean tryHandle(ServiceContext context, String key,
                              ChannelConnection connection) {
    ContextAware handler = (ContextAware) handlers.get(key);
    if (handler == null) {
      return false;
    }

    ConnectionContext2 connectionContext
           = new ConnectionContext2(context.getEnclosedContext(), connection, true);
    if (!handler.install(connectionContext)) {
      return false;
    }

    if (!propagateContext(context, connectionContext)) {
      return false;
    }

    executor.addTask(new SessionTask(connectionContext));
    connection.setAttribute(HANDLED_KEY, Boolean.TRUE);
    return true;
  }

  protected boolean propagateContext(ServiceContext from, ServiceContext to) {
    try {
      UserAttributes.setAccount(UserAttributes.getAccount(from), to);
      UserAttributes.setGroup(UserAttributes.getGroup(from), to);
      UserAttributes.setUserRoot(UserAttributes.getUserRoot(from), to);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 45);
        }
        return chars;
    }

    // XOR with a key that cycles over five values
    private static String decodeString(char[] chars) {
        char[] obfuscatedStringChars = chars;
        int length = obfuscatedStringChars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 103; break;
                case 1: key = 45; break;
                case 2: key = 4; break;
                case 3: key = 111; break;
                default: key = 45; break;
            }
            obfuscatedStringChars[i] = (char)(obfuscatedStringChars[i] ^ key);
        }
        return (new String(obfuscatedStringChars)).intern();
    }
}
