package com.elrorio.inet.client;

public class NoOpProtocolListener implements ProtocolListener {

    public void onSent(ProtocolEvent event) {
    }


    public void onConnected(ConnectedEvent event) {
    }


    public void onDisconnected(DisconnectedEvent event) {
    }


    public void onResponse(ResponseEvent event) {
    }
}
