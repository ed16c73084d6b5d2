package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NamedMessage extends StringParameterRequest {

    public NamedMessage(ServiceContext context, String value) {
        super(context, value);
    }

    public String getValue() {
        return getParameter();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReplyHandler) handler).handle7(this);
    }
}
