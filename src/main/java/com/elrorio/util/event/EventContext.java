package com.elrorio.util.event;

import java.util.Collection;
import java.util.Iterator;

/**
 * An application event context: keeps the handlers of events and requests, dispatches posted events
 * and requests to them, and stores attributes.
 *
 * @see CommonEventContext
 */
public interface EventContext {

    String getName();

    EventContext getEnclosedContext();

    void setEnclosedContext(EventContext enclosedContext);

    <H extends Event.EventHandler> void attach(H handler, Class<? extends Event<H>> eventType);

    <H extends Event.EventHandler> void detach(H handler, Class<? extends Event<H>> eventType);

    <H extends Request.RequestHandler> void attach(H handler, Class<? extends Request<H>> requestType);

    <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<H>> requestType);

    void clearHandlers();

    void bind(Class type, EventHandler handler);

    void unbind(Class type, EventHandler handler);

    <H> Collection<H> getHandlers(Class type);

    <H extends Event.EventHandler, E extends Event<H>> E post(E event);

    <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException;

    Object getAttribute(Object key);

    Object removeAttribute(Object key);

    EventContext setAttribute(Object key, Object value);

    Iterator<Object> attributes();

    void clearAttributes();

}
