package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A command line whose parameters its codec could not read.
 */
public final class EventPayload extends BaseRequest {

    private final String text;

    public EventPayload(ServiceContext context, String text) {
        super(context);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(text);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServerEventHandler) handler).handle32(this);
    }
}
