/*
 * Event carrying a nonce, a signature and a public key, each rejected at construction if null.
 * dispatch runs the registered handlers, each of which receives the event through
 * StatusEventHandler3.handle. It then calls assertHandled and returns the same instance, so the
 * call can be chained.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class KeyExchange2 extends AbstractHandledEvent {
    private final byte[] nonce;
    private final byte[] signature;
    private final PublicKey publicKey;

    public KeyExchange2(ServiceContext source, byte[] rn, byte[] device, PublicKey server) {
        super(source);
        Assert.notNull(rn);
        // The arrays are stored and later returned as given, not copied, so the caller and the
        // handlers share them.
        this.nonce = rn;
        Assert.notNull(device);
        this.signature = device;
        Assert.notNull(server);
        this.publicKey = server;
    }

    public byte[] getNonce() {
        return this.nonce;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public KeyExchange2 dispatch() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler x) {
        ((StatusEventHandler3)x).handle(this);
    }
}
