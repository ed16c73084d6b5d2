package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class ResponseEvent extends BaseRequest {

    private final String text;

    public ResponseEvent(ServiceContext context, String text) {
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
        ((ResponseHandler2) handler).onResponse(this);
    }
}
