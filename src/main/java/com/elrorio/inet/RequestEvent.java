package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class RequestEvent extends BaseRequest {

    public RequestEvent(ServiceContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RequestEventHandler3) handler).onRequestEvent(this);
    }
}
