package com.elrorio.inet.client;

import java.util.EventObject;

public class ProtocolEvent extends EventObject {
    private String data;

    public ProtocolEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return this.data;
    }
}
