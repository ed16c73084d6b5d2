package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class ResponseEvent extends StringParameterRequest {

    public ResponseEvent(ServiceContext context, String text) {
        super(context, text);
    }

    public String getText() {
        return getParameter();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResponseHandler2) handler).onResponse(this);
    }
}
