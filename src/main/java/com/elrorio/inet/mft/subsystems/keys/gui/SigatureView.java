/*
 * View showing a public key together with secret key rings and signatures supplied by the caller,
 * reporting the user's confirmation through the listener's onSubmit.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public interface SigatureView {

    void show(Listener listener);

    void hide();

    void setKey(PGPPublicKey key);

    void setSignatures(Collection<PGPSecretKeyRing> keys, Collection<PGPSignature> signatures);

    interface Listener {

        void onSubmit(SigatureView view);
    }
}
