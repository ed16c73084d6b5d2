package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * SSH user authentication message of type 60 (public key accepted, keyboard-interactive information request):
 * the method specific data as it stands.
 */
public class Packet extends CountedMessage {

    private final byte[] data;

    public Packet(ConnectionContext context, byte[] data) {
        super(context);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setSequenceNumber(long sequenceNumber) {
        setCount(sequenceNumber);
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return count + " " + data.length;
    }

    protected void accept(EventHandler handler) {
        ((DataListener) handler).handle(this);
    }
}
