package com.elrorio.inet.client;

import java.util.EventListener;

public interface ProtocolListener extends EventListener {

    void onSent(ProtocolEvent event);

    void onConnected(ConnectedEvent event);

    void onDisconnected(DisconnectedEvent event);

    void onResponse(ResponseEvent event);
}
