/*
 * Contract for showing the signatures on a public key, using the given secret rings to name
 * signers, then notifying the listener.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface SignaturePresenter {

    void showSignatures(SignaturePresenter$Listener listener, PGPPublicKey key, Collection<PGPSecretKeyRing> keyRings);

}
