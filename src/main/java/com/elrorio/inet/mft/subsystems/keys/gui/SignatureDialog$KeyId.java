/*
 * Predicate that matches a secret key ring holding a secret key with the given 64-bit key ID, used
 * to find a signature's signer.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.functor.UnaryPredicate;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SignatureDialog$KeyId extends UnaryPredicate<PGPSecretKeyRing> {

    private final long id;

    public SignatureDialog$KeyId(long id) {
        this.id = id;
    }

    @Override
    public boolean evaluate(PGPSecretKeyRing secretKeyRing) {
        return secretKeyRing.getSecretKey(id) != null;
    }

}
