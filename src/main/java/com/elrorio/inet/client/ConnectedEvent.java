package com.elrorio.inet.client;

public class ConnectedEvent extends ProtocolEvent {

    public ConnectedEvent(Object source, String data) {
        super(source, data);
    }
}
