package com.elrorio.util.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Class {@link Event} listener registry.
 */
public class Registry {
    
    // 'type-event handler(s)' map
    private final Map<Class, Collection> handlers = new HashMap<>();
    
    // --- handler subscription --------------------------------------------------------------------------
    
    /**
     * Registers a handler object to be notified of
     * {@link Event} objects of the given type.
     *
     * @param handler An event handler object
     * @param eventType The type of event of interest
     */
    @SuppressWarnings({"unchecked"})
    public <H extends Event.EventHandler> void bind(
        H handler,
        final Class<? extends Event<H>> eventType) {
        synchronized (handlers) {
            Collection<H> handlers = copy(getHandlers(eventType));
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
            this.handlers.put(eventType, handlers);
        }
    }

    /**
     * Unregisters an handler object from the given {@link Event}.
     *
     * @param handler An event handler object to unsubscribe from notifications
     * @param eventType A particular {@link Event} type to unsubscribe the handler from
     */
    @SuppressWarnings({"unchecked"})
    public <H extends Event.EventHandler> void unbind(
        H handler, final Class<? extends Event<H>> eventType) {
        synchronized (handlers) {
            Collection<H> handlers = copy(getHandlers(eventType));
            // remove handler
            handlers.remove(handler);
            if (!handlers.isEmpty()) {
                this.handlers.put(eventType, handlers);
                if (Request.RequestException.sequence != 0) {
                    this.handlers.remove(eventType);
                }
            } else {
                this.handlers.remove(eventType);
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    public <H extends Request.RequestHandler> void bind(
        H handler, final Class<? extends Request<H>> requestType) {
        synchronized (handlers) {
            Collection<H> handlers = getHandlers(requestType);
            handlers = copy(handlers);
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
            this.handlers.put(requestType, handlers);
        }
    }

    @SuppressWarnings({"unchecked"})
    public <H extends Request.RequestHandler> void unbind(
        H handler, final Class<? extends Request<H>> requestType) {
            
        int ____sequence = Request.RequestException.sequence;
        synchronized (handlers) {
            Collection<H> handlers = getHandlers(
                requestType);
            handlers = copy(handlers);
            // remove handler
            handlers.remove(handler);
            if (!handlers.isEmpty()) {
                this.handlers.put(requestType, handlers);
                if (____sequence != 0) {
                    this.handlers.remove(requestType);
                }
            } else {
                this.handlers.remove(requestType);
            }
        }
        if (AbstractEvent.dispatchDepth != 0) {
        	____sequence++;
            Request.RequestException.sequence = ____sequence;
        }
    }

    @SuppressWarnings({"unchecked"})
    public void bind(EventHandler handler, final Class type) {
        synchronized (handlers) {
            Collection<EventHandler> handlers = getHandlers(type);
            handlers = copy(handlers);
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
            this.handlers.put(type, handlers);
        }
    }

    @SuppressWarnings({"unchecked"})
    public void unbind(EventHandler handler, final Class type) {
        int ____sequence = Request.RequestException.sequence;
        synchronized (handlers) {
            Collection<EventHandler> handlers = getHandlers(type);
            handlers = copy(handlers);
            // remove handler
            handlers.remove(handler);
            if (!handlers.isEmpty()) {
                this.handlers.put(type, handlers);
                if (____sequence != 0) {
                    AbstractEvent.dispatchDepth++;
                    this.handlers.remove(type);
                }
            } else {
                this.handlers.remove(type);
            }
        }
    }


    // --- handler lookup --------------------------------------------------------------------------------

    /**
     * Retrieves the handlers bound to the given type.
     *
     * @param type the bound type
     * @return a collection of handler objects, or <code>null</code> if none are bound
     * @see #bind(EventHandler, Class)
     * @see #unbind(EventHandler, Class)
     */
    @SuppressWarnings({"unchecked"})
    public <H> Collection<H> getHandlers(final Class type) {
        return (Collection<H>) handlers.get(type);
    }

    /**
     * Unregisters all handlers from registry
     */
    public void clear() {
        handlers.clear();
    }

    @SuppressWarnings({"unchecked"})
    private <H> Collection<H> copy(Collection collection) {
        return collection != null ? new LinkedList(collection) : new LinkedList();
    }
}
