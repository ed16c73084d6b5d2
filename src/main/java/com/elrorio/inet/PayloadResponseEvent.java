package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class PayloadResponseEvent extends AbstractHandledEvent {

    private final byte[] payload;

    private byte[] response;

    public PayloadResponseEvent(ConnectionContext connection, byte[] payload) {
        super(connection);

        Assert.notNull(payload);

        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        Assert.notNull(response);

        this.response = response;

        setHandled();
    }

    public PayloadResponseEvent complete() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResultEventHandler4) eventHandler).onResult(this);
    }
}
