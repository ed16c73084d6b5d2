package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Looks up a text of the domain by key, such as the template of a notification; where no handler knows the key
 * the caller's default stands.
 */
public final class TemplateLookup extends AbstractEvent {

    private final String key;
    private String value;

    public TemplateLookup(EventContext context, String key) {
        super(context);
        Assert.notNull(key);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        Assert.notNull(value);
        this.value = value;
        setHandled();
    }

    public String getValue(String defaultValue) {
        return value != null ? value : defaultValue;
    }

    public TemplateLookup resolve() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(TemplateLookup lookup);
    }
}
