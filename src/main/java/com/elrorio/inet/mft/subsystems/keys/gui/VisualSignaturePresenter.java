/*
 * Presenter that fills a signature view with a key and its signatures and shows it; on submit it
 * hides the view and tells its listener that it is done.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class VisualSignaturePresenter implements SignaturePresenter, SigatureView.Listener {

    private final SigatureView view;

    private SignaturePresenter$Listener listener;

    public VisualSignaturePresenter(SigatureView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void showSignatures(SignaturePresenter$Listener listener, PGPPublicKey key, Collection<PGPSecretKeyRing> keyRings) {
        Assert.notNull(listener);
        this.listener = listener;
        view.setKey(key);
        // The key's signature iterator is copied into a collection because setSignatures takes a
        // Collection.
        view.setSignatures(keyRings, Algorithms.copy(key.getSignatures()));
        view.show(this);
    }

    public void onSubmit(SigatureView view) {
        view.hide();
        listener.onCompleted(this);
    }

}
