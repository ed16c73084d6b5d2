package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class TextMessage extends BaseRequest {

    private final String text;

    public TextMessage(ServiceContext context, String text) {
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
        ((TransferEventHandler) handler).handleTransfer(this);
    }
}
