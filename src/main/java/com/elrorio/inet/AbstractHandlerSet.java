/*
 * Keeps a table of named handler objects and plugs itself into a ServiceContext as an event
 * handler. install registers the shared default codecs, then binds four event classes to this
 * instance. handleSwitch detaches this set from AbstractArgsCommand events and hands control to
 * one named handler by installing it into the context. It then either sends a status message and
 * fires a success notification, or reports an error. initAttribute sends its message at most once
 * per context, using a context attribute as the marker.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHandlerSet
    extends HandlerRegistry2
    implements ContextAware, StatusEventHandler4
{

    //~ Static fields/initializers /////////////////////////////////////////////

    protected static final String attributeName;
    /**
     * Shared by every instance; install registers these codecs in array order.
     */
    protected static final MessageCodec2[] defaultHandlers;

    //~ Instance fields ////////////////////////////////////////////////////////

    protected final String name;
    /**
     * Raw HashMap from handler name to ContextAware, with one entry per name. A second addHandler
     * with the same name replaces the first.
     */
    protected final Map handlers;
    private static final String strings[];

    private static final int[] KEYS;
    /**
     * This block must stay above the block that builds the strings, because static initializers
     * run in source order and decodeString indexes KEYS.
     */
    static
    {
        KEYS = new int[] { 89, 105, 92, 110, 45 };
    }

    static
    {
        attributeName = decodeString(decodeChars(""));
        strings = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars(""))
        });

        // The composite codec is built from its three parts in the order leading, middle,
        // trailing.
        defaultHandlers = (new MessageCodec2[] {
            new PairedBytesCodec(), new StandardMessageCodec(),
            new CompositeMessageCodec(new MessageCodecPart[] {
                new LeadingCodecPart(), new MiddleCodecPart(), new TrailingCodecPart()
            }), new RawMessageSerializer(), new ProbeMessageCodec()
        });
    }

    //~ Constructors ///////////////////////////////////////////////////////////

    protected AbstractHandlerSet (String name)
    {
        this.name = name;
        handlers = new HashMap();
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public void addHandler (String name, ContextAware handler)
    {
        // Null names and handlers are rejected here, so a null from getHandler only ever means
        // that no entry exists for that name.
        Assert.notNull(name);
        Assert.notNull(handler);
        handlers.put(name, handler);
    }

    public void removeHandler (String name)
    {
        // Removing a name that was never added does nothing.
        handlers.remove(name);
    }

    public ContextAware getHandler (String name)
    {
        return (ContextAware) handlers.get(name);
    }

    public String[] getHandlerNames()
    {
        // keySet is a live view of the map, so it is copied into a new array to give the caller a
        // snapshot. The order follows HashMap iteration, not insertion.
        Collection names = handlers.keySet();
        String[] result = new String[names.size()];
        result = (String[]) names.toArray(result);
        return result;
    }

    public boolean install (ServiceContext context)
    {
        // Codecs are registered before the event bindings are made. The method reports true in
        // every case.
        registerHandlers(context, defaultHandlers);
        bindEventTypes(context);
        return true;
    }

    protected void bindEventTypes (ServiceContext context)
    {
        context.bind(SessionEvent.class, this);
        context.bind(AuthEvent.class, this);
        context.bind(HostKeyMessage.class, this);
        context.bind(ExtraDataPacket.class, this);
    }

    protected void handleSwitch (ServiceContext context, String name, String handlerName)
    {
        // The unbind happens before the dispatch attempt, so this set stops receiving
        // AbstractArgsCommand events whether the switch succeeds or fails.
        context.unbind(AbstractArgsCommand.class, this);
        // Success sends a status message, then fires NotifyEvent2 with the flag true and an empty
        // message. Failure reports error code 7 with strings[1].
        if (dispatchTo(context, handlerName))
        {
            sendStatus(context);
            (new NotifyEvent2(context, name, true, "")).fire();
        }
        else
        {
            reportError(context, 7, strings[1]);
        }
    }

    protected void handleMulti (ServiceContext context, String name, String handlerNames[], String message)
    {
        // Sends the names with the dynamic flag false, then fires NotifyEvent2 with the flag false
        // and the caller's message.
        sendHandlers(context, handlerNames, false);
        (new NotifyEvent2(context, name, false, message)).fire();
    }

    protected boolean dispatchTo (ServiceContext context, String name)
    {
        // An unknown name returns false without touching the context. A found handler's own
        // install result is ignored.
        ContextAware handler = (ContextAware) handlers.get(name);

        if (handler != null)
        {
            handler.install((ServiceContext) context);
            return true;
        }
        return false;
    }

    protected void initAttribute (ServiceContext context)
    {
        // The message is sent only when the set's name passes isValidString and the attribute is
        // still unset. Setting the attribute afterwards makes every later call on the same context
        // a no-op.
        if (StringTools.isValidString(name))
        {
            if (context.getAttribute(attributeName) == null)
            {
                new ByteStringPairMessage(context, name, strings[0]).send();
                context.setAttribute(attributeName, Boolean.TRUE);
                return;
            }
        }
    }

    protected void sendHandlers (ServiceContext context, String handlerNames[], boolean dynamic)
    {
        (new FlaggedDataCommand(context, handlerNames, dynamic)).send();
    }

    protected void sendStatus (ServiceContext context)
    {
        new NamedEvent(context).send();
    }


    private static char[] decodeChars(String input) {
        // A one-character input has that character XORed with 45 first; decodeString then applies
        // KEYS on top of that.
        char[] results = input.toCharArray();
        if (results.length == 1) {
            results[0] ^= 45;
        }
        return results;
    }

    private static String decodeString(char[] buf) {
        int i = 0;

        char[] chars = buf;
        int len = buf.length;

        while (len > i) {
            // Each character is XORed in place with KEYS[i % 5]; for example, index 7 uses
            // KEYS[2], which is 92. Interning lets equal results share one instance.
            chars[i] = (char) (chars[i] ^ KEYS[i % 5]);
            len = buf.length;
            i++;
        }
        return new String(chars).intern();
    }
}
