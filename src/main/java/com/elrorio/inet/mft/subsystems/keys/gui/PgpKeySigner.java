/*
 * Signs a public key using the given secret key rings and passphrase, then reports either the
 * resulting public key ring through onCompleted or a cancelled run through onCancelled.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpKeySigner {

    void sign(Listener listener, PGPPublicKey key, Collection<PGPSecretKeyRing> keys, char[] passphrase);

    interface Listener {

        void onCompleted(PgpKeySigner signer, PGPPublicKeyRing keyRing);

        void onCancelled(PgpKeySigner signer);
    }
}
