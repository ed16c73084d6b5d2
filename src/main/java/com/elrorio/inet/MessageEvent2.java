package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class MessageEvent2 extends BaseRequest {

    public MessageEvent2(ServiceContext context) {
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
        ((MessageListener2) handler).onMessage(this);
    }
}
