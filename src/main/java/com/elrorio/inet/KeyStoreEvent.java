/*
 * An event that gathers a certificate map and a public-key map from whichever handler supplies
 * them. dispatch runs the handlers. A handler stores its maps through setMaps, which also marks
 * the event handled, and the caller then looks keys up by alias. Lookups check the certificate map
 * before the public-key map, and either map may be null.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class KeyStoreEvent extends AbstractEvent {
    private CertificateMap certificates;
    private PublicKeyMap publicKeys;

    public KeyStoreEvent(EventContext ctx) {
        super(ctx);
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    /**
     * The array follows the order of getAliases. With no certificate map, the result is an empty
     * array rather than null.
     */
    public Certificate[] getCertificateChain() {
        if (certificates == null) {
            return new Certificate[0];
        }
        String[] aliases = certificates.getAliases();
        Certificate[] chain = new Certificate[aliases.length];
        for (int i = 0; i < chain.length; i++) {
            CertificateRecord cr = certificates.get(aliases[i]);
            chain[i] = cr.getCertificate();
        }
        return chain;
    }

    public PublicKey findPublicKey(String alias) {
        // A certificate entry wins over a public-key entry with the same alias, and null is
        // returned when neither map holds the alias.
        if (certificates != null && certificates.contains(alias)) {
            CertificateRecord cr = certificates.get(alias);
            return cr.getPublicKey();
        } if (publicKeys != null && publicKeys.contains(alias)) {
            PublicKeyRecord pr = publicKeys.get(alias);
            return pr.getKey();
        }
        return null;
    }

    public PublicKeyRecord findPublicKeyRecord(String alias) {
        if (certificates != null && certificates.contains(alias)) {
            CertificateRecord cr = certificates.get(alias);
            // A certificate entry is wrapped in a new record pairing its key with its creation
            // date, so each call builds a fresh object. A public-key entry comes back as stored.
            return new PublicKeyRecord(cr.getPublicKey(), cr.getCreationDate());
        } if (publicKeys != null && publicKeys.contains(alias)) {
            return publicKeys.get(alias);
        }
        return null;
    }

    public void setMaps(CertificateMap certificates, PublicKeyMap publicKeys) {
        this.certificates = certificates;
        this.publicKeys = publicKeys;
        setHandled();
    }

    /**
     * Returns this so a caller can dispatch and read the maps in one expression.
     */
    public KeyStoreEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CommandEventHandler)handler).handle(this);
    }
}
