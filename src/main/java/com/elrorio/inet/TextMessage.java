package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class TextMessage extends StringParameterRequest {

    public TextMessage(ServiceContext context, String text) {
        super(context, text);
    }

    public String getText() {
        return getParameter();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler) handler).handleTransfer(this);
    }
}
