package com.elrorio.inet.client;

public class ResponseEvent extends ProtocolEvent {

    public ResponseEvent(Object source, String data) {
        super(source, data);
    }
}
