package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * SSH service accept message: the name of the service the server accepted.
 */
public class ByteArrayMessage extends CountedMessage {

    private final byte[] data;

    public ByteArrayMessage(ServiceContext context, byte[] data) {
        super(context);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return count + " " + data.length;
    }

    protected void accept(EventHandler handler) {
    }
}
