/*
 * Contract between the signing-key chooser and its controller: fill the key and candidate rings,
 * show with a listener, then read the chosen ring on submit.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpKeySignView {

    void show(Listener listener);

    void hide();

    void setKey(PGPPublicKey key);

    void setSigningKeys(Collection<PGPSecretKeyRing> keys);

    PGPSecretKeyRing getSigningKey();

    interface Listener {

        void onSubmit(PgpKeySignView view);

        void onCancel(PgpKeySignView view);
    }
}
