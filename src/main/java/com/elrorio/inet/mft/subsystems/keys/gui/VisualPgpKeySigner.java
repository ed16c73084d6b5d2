/*
 * Runs the interactive flow for signing a public key with one of the user's secret keys. sign
 * records the listener and then either shows the no-keys error, whose completion reports
 * cancellation, or stores the key and password, fills the view and shows it. The view calls back
 * onSubmit or onCancel. On submit, the chosen private key is extracted, the key is signed through
 * the factory, and the re-parsed ring is reported; any failure goes to the exception presenter
 * instead.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.error.ErrorPresenter;
import com.elrorio.util.gui.error.ExceptionPresenter;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class VisualPgpKeySigner implements PgpKeySigner, PgpKeySignView.Listener, ErrorPresenter.Listener, ExceptionPresenter.Listener {

    private final PgpKeySignView view;
    private final ErrorPresenter noKeysErrorPresenter;
    private final ExceptionPresenter exceptionPresenter;
    private final PgpFactory factory;

    /**
     * Set on every sign call; every completion path, including the no-keys error, reports through
     * it.
     */
    private PgpKeySigner.Listener listener;
    private PGPPublicKey key;
    /**
     * Kept from sign until onSubmit, where it unlocks the chosen secret key.
     */
    private char[] password;

    public VisualPgpKeySigner(
            PgpKeySignView view,
            ErrorPresenter noKeysErrorPresenter,
            ExceptionPresenter exceptionPresenter,
            PgpFactory factory) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(noKeysErrorPresenter);
        this.noKeysErrorPresenter = noKeysErrorPresenter;
        Assert.notNull(exceptionPresenter);
        this.exceptionPresenter = exceptionPresenter;
        Assert.notNull(factory);
        this.factory = factory;
    }

    public void sign(PgpKeySigner.Listener listener, PGPPublicKey key, Collection<PGPSecretKeyRing> keyRings, char[] password) {
        Assert.notNull(listener);
        // Stored before the empty check because the error presenter's completion calls
        // listener.onCancelled.
        this.listener = listener;

        // With no rings, key and password are neither checked nor stored, and the view is never
        // shown.
        if (keyRings.isEmpty()) {
            this.noKeysErrorPresenter.show(this);
            return ;
        }
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(password);
        this.password = password;
        this.view.setKey(this.key);
        this.view.setSigningKeys(keyRings);
        this.view.show(this);
    }

    public void onSubmit(PgpKeySignView keySignView) {
        try {
            // Decrypts the private key of the ring chosen in the view, using the stored password
            // and the securityProvider name.
            PGPPrivateKey privateKey = keySignView.getSigningKey().getSecretKey().extractPrivateKey(password, securityProvider);
            PGPPublicKey signedKey = factory.createKeySigner(privateKey).sign(key);
            // The signed key's encoding is re-parsed into a PGPPublicKeyRing for the listener.
            PGPPublicKeyRing keyRing = new PGPPublicKeyRing(signedKey.getEncoded());

            // The view is hidden only on success; after an exception it is left as it was.
            keySignView.hide();
            listener.onCompleted(this, keyRing);
        } catch (Exception e) {
            exceptionPresenter.show(this, e);
        }
    }

    public void onCancel(PgpKeySignView keySignView) {
        keySignView.hide();
        listener.onCancelled(this);
    }

    public void onCompleted(ErrorPresenter presenter) {
        listener.onCancelled(this);
    }

    /**
     * Nothing happens once an error has been acknowledged: no listener callback fires and the view
     * is not hidden.
     */
    public void onCompleted(ExceptionPresenter presenter) {

    }

    /**
     * One-character strings are also XORed with 'A' before unscramble.
     */
    private static char[] toScrambledChars(String str) {
        char[] one = str.toCharArray();
        if (one.length == 1) {
            one[0] ^= 'A';
        }
        return one;
    }

    private static String unscramble(final char[] ciph) {
        int len = ciph.length;
        char[] bytes = ciph;
        for (int i = 0; i < len; i++) {
            bytes[i] ^= (stringTable[(i % 5)]);
        }
        return new String(bytes).intern();
    }

    /**
     * Declared before securityProvider because static fields initialize in textual order, and
     * unscramble reads this table.
     */
    private static final char[] stringTable = {121, 4, 87, 32, 'A'};
    private static final String securityProvider = unscramble(toScrambledChars(""));
}
