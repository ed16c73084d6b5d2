package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractDomainEvent extends AbstractEvent {

    // custom attributes the event carries on from its source (such as the fields of an upload form)
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    protected AbstractDomainEvent(EventContext context) {
        super(context);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Iterator<String> getAttributeNames() {
        return attributes.keySet().iterator();
    }

    protected boolean isCustomAttributePresent() {
        return !attributes.isEmpty();
    }

    public void fire() {
        iterateHandlers();
    }
}
