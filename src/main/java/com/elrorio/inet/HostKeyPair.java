package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;

/**
 * The server's host key pair of one algorithm: once chosen for a connection, it answers the
 * connection's <code>KeyPairEvent</code>s.
 */
public class HostKeyPair implements ContextAware, KeyPairEventHandler {

    private final KeyPair keyPair;

    public HostKeyPair(KeyPair keyPair) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
    }

    public boolean install(ServiceContext context) {
        context.bind(KeyPairEvent.class, this);
        return true;
    }

    public void onKeyPairEvent(KeyPairEvent event) {
        event.setKeyPair(keyPair);
    }
}
