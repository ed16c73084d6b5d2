package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A command line whose parameters its codec could not read.
 */
public final class EventPayload extends StringParameterRequest {

    public EventPayload(ServiceContext context, String text) {
        super(context, text);
    }

    public String getText() {
        return getParameter();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServerEventHandler) handler).handle32(this);
    }
}
