package com.elrorio.inet.client;

public class DisconnectedEvent extends ProtocolEvent {

    public DisconnectedEvent(Object source, String data) {
        super(source, data);
    }
}
