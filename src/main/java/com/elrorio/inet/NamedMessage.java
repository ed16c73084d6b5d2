package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NamedMessage extends BaseRequest {

    private final String value;

    public NamedMessage(ServiceContext context, String value) {
        super(context);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(value);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReplyHandler) handler).handle7(this);
    }
}
