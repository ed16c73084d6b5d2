package com.elrorio.inet.mft.management.server;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Asks the server keystore (KeystoreService) for its certificates, public keys, key pairs and PGP keys.
 */
public class KeystoreRequest extends AbstractEvent {

    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private KeyPairMap keyPairMap;
    private PgpKeystore pgpKeystore;

    public KeystoreRequest(EventContext context) {
        super(context);
    }

    public void setKeystore(CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, PgpKeystore pgpKeystore) {
        this.certificateMap = certificateMap;
        this.publicKeyMap = publicKeyMap;
        this.keyPairMap = keyPairMap;
        this.pgpKeystore = pgpKeystore;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    public KeystoreRequest dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((KeystoreRequestHandler) handler).handle(this);
    }
}
