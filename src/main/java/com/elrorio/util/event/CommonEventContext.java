package com.elrorio.util.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Default implementation of EventContext.
 * <p/>
 * <p>
 * Keeps a registry of event and request handlers, dispatches posted
 * events and requests to them, and stores attributes.
 */

public class CommonEventContext implements EventContext {

    // event context name
    private final String name;

    // enclosed context
    private EventContext enclosedContext;

    // registry with event handlers
    private final Registry registry;
    // attribute storage
    private final Map<Object, Object> attributes;

    public static int sequence = 0;

    // signature header
    private static final String header;

    static {
        header = applyMask(toMaskedChars(""));
    }

    /*
     * Public Constructors
     */

    /**
     * Creates an event context specifying enclosed context.
     *
     * @param name event context name
     * @param enclosedContext enclosed event context
     */
    public CommonEventContext(
        String name, EventContext enclosedContext) {
        this.name = name;
        this.enclosedContext = enclosedContext;
        registry = new Registry();
        attributes = new HashMap<>();
    }

    /**
     * Creates an event context without an enclosed context.
     *
     * @param name event context name
     */
    public CommonEventContext(String name) {
        this(name, null);
    }

    /**
     * Creates an unnamed event context without an enclosed context.
     */
    public CommonEventContext() {
        this(null, null);
    }

    /*
     * Public Instance Methods
     */

    /**
     * Retrieves name of this application event context.
     *
     * @return name of this application event context
     */
    public String getName() {
        return name;
    }
    
    // --- enclosed context support ---------------------------------------------------------------------

    /**
     * Retrieves enclosed context.
     *
     * @return enclosed context
     */
    public EventContext getEnclosedContext() {
        return enclosedContext;
    }

    /**
     * Sets enclosed context.
     *
     * @param enclosedContext enclosed event context
     */
    public void setEnclosedContext(EventContext enclosedContext) {
        this.enclosedContext = enclosedContext;
    }
    
    // --- event subscription ---------------------------------------------------------------------------

    /**
     * Registers a handler object to be notified of
     * {@link Event} objects of the given type.
     *
     * @param handler An event handler object
     * @param eventType The type of event of interest
     */
    public <H extends Event.EventHandler> void attach(final H handler,
        final Class<? extends Event<H>> eventType) {
        registry.bind(handler, eventType);
    }

    /**
     * Unregisters an handler object from the given {@link Event}.
     *
     * @param handler An event handler object to unsubscribe from notifications
     * @param eventType A particular {@link Event} type to unsubscribe the handler from
     */
    public <H extends Event.EventHandler> void detach(final H handler,
        final Class<? extends Event<H>> eventType) {
        registry.unbind(handler, eventType);
    }

    /**
     * Registers a handler object to be notified of all
     * {@link Request} objects of the given type.
     *
     * @param handler A request handler object
     * @param requestType The type of requests of interest
     */
    public <H extends Request.RequestHandler> void attach(
        final H handler,
        final Class<? extends Request<H>> requestType) {
        registry.bind(handler, requestType);
    }

    /**
     * Unregisters an handler object from the given {@link Request}.
     *
     * @param handler A request handler object to unsubscribe from notifications
     * @param requestType A particular {@link Request} type to unsubscribe the handler from
     */
    public <H extends Request.RequestHandler> void detach(final H handler,
        final Class<? extends Request<H>> requestType) {
        registry.unbind(handler, requestType);
    }

    /**
     * Unregisters all handlers from this context.
     */
    public void clearHandlers() {
        registry.clear();
    }

    // --- handler subscription --------------------------------------------------------------------------

    /**
     * Registers an {@link EventHandler} object.
     *
     * @param type The type this handler should receive
     * @param handler The handler to receive notifications
     */
    @SuppressWarnings({"unchecked"})
    public void bind(Class type, EventHandler handler) {
        registry.bind(handler, type);
    }

    /**
     * Removes the {@link EventHandler} from the given type.
     *
     * @param type The type the handler was bound to
     * @param handler The handler to remove
     */
    @SuppressWarnings({"unchecked"})
    public void unbind(Class type, EventHandler handler) {
        registry.unbind(handler, type);
    }

    /**
     * Retrieves the handlers bound to the given type.
     *
     * @param type the bound type
     * @return a collection of handler objects, or <code>null</code> if none are bound
     * @see #bind(Class, EventHandler)
     * @see #unbind(Class, EventHandler)
     */
    @SuppressWarnings({"unchecked"})
    public <H> Collection<H> getHandlers(final Class type) {
        return (Collection<H>) registry.getHandlers(type);
    }

    // --- Event/Request dispatch (propagation) --------------------------------------------------------------------------

    /**
     * Posts an {@link Event} to all subscribers.
     *
     * @param event The event to post
     * @return the posted event
     */
    @SuppressWarnings({"unchecked"})
    public <H extends Event.EventHandler, E extends Event<H>> E post(
        E event) {
        int ___sequence = Request.RequestException.sequence;
        Collection<H> ___handlers = getHandlers(event.getClass());
        if (___handlers != null) {
            for (Iterator<H> ___iterator = ___handlers.iterator();
                 ___iterator.hasNext();
                 ) {
                event.accept(___iterator.next(), this);
                if (___sequence != 0) {
                    break;
                }
            }
        }
        return event;
    }

    /**
     * Posts a {@link Request} to the subscribers until one of them
     * handles it; if none does, the request is notified of that.
     *
     * @param request The Request to post
     * @return the posted request
     * @throws Request.RequestException thrown by the request while being handled
     */
    @SuppressWarnings({"unchecked"})
    public <H extends Request.RequestHandler, R extends Request<H>> R post(
        R request) throws Request.RequestException {
        int ___sequence = Request.RequestException.sequence;
        final Collection<H> ___handlers = getHandlers(request.getClass());
        boolean handled = false;
        if (___handlers != null) {
            for (Iterator<H> ___iterator = ___handlers.iterator();
                 ___iterator.hasNext();
                 ) {
                if (request.accept(___iterator.next(), this)) {
                    handled = true;
                    break;
                }
                if (___sequence != 0) {
                    break;
                }
            }
        }
        if (!handled) {
            request.onNotHandled();
        }
        return request;
    }

    // --- attribute support  ---------------------------------------------------------------------------

    /**
     * Retrieves an attribute value stored in this context by given key.
     *
     * @param key attribute key
     * @return attribute value
     */
    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    /**
     * Removes an attribute from attribute storage.
     *
     * @param key attribute key to remove
     * @return removed attribute value, or <code>null</code> if absent
     */
    public Object removeAttribute(Object key) {
        return attributes.remove(key);
    }

    /**
     * Sets an attribute into attribute storage.
     *
     * @param key   attribute key to set
     * @param value attribute value to set
     * @return this context
     */
    public CommonEventContext setAttribute(Object key, Object value) {
        attributes.put(key, value);
        return this;
    }

    /**
     * Retrieves an iterator over managed attributes keys.
     *
     * @return an iterator over attribute keys
     */
    public Iterator<Object> attributes() {
        return attributes.keySet().iterator();
    }

    /**
     * Clears all attributes.
     */
    public void clearAttributes() {
        attributes.clear();
    }

    /*
     * Public Overriden Instance Methods
     */
    @Override
    public String toString() {
        return "" + header + name + '\'' + '}';
    }

    /*
     * Utility
     */

    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x27;
        }
        return c;
    }
    private static String applyMask(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int m;
            switch (i%5) {
                case 0: m = 0x20; break;
                case 1: m = 0x41; break;
                case 2: m = 0x4b; break;
                case 3: m = 0x18; break;
                default: m = 0x27;
            }
            c[i] = (char)(c[i] ^ m);
        }
        return new String(c).intern();
    }

}
