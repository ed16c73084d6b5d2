package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class MessageEvent extends StringParameterRequest {

    public MessageEvent(ServiceContext context, String text) {
        super(context, text);
    }

    public String getText() {
        return getParameter();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((QueryHandler) handler).onMessage(this);
    }
}
