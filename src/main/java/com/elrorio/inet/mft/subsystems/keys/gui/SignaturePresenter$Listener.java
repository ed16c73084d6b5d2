/*
 * Callback that VisualSignaturePresenter invokes after hiding its signature view.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

public interface SignaturePresenter$Listener {

    void onCompleted(SignaturePresenter signaturePresenter);

}
