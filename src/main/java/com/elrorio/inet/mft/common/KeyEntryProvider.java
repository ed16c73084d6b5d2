package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public final class KeyEntryProvider extends AbstractEvent {

    private final String alias;
    private KeyPairRecord keyEntry;

    public KeyEntryProvider(EventContext context, String alias) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setKeyPair(KeyPairRecord keyEntry) {
        Assert.notNull(keyEntry);
        this.keyEntry = keyEntry;
        setHandled();
    }

    /**
     * Returns the key pair of the alias, asking the keystore service for it when not yet loaded.
     */
    public KeyPairRecord getKeyEntry() throws HandleException {
        if (keyEntry == null) {
            load();
        }
        return keyEntry;
    }

    public PrivateKey getPrivateKey() throws HandleException {
        return getKeyEntry().getPrivate();
    }

    public Certificate[] getCertificateChain() throws HandleException {
        return getKeyEntry().getCertificates();
    }

    public KeyEntryProvider load() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((KeyEntryHandler) handler).handle(this);
    }
}
