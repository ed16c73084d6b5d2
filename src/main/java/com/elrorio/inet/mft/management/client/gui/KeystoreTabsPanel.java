/*
 * Tabbed panel with three keystore editors, covering key pairs, certificates with public keys, and
 * PGP keys. Each editor is backed by the map or keystore passed in. The getters read the current
 * contents back from the matching tab, so edits made in the tabs appear in their results. Tabs are
 * titled by each panel's toString and added in that order once all three exist.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.keys.gui.PgpKeySignDialog;
import com.elrorio.inet.mft.subsystems.keys.gui.SignatureDialog;
import com.elrorio.inet.mft.subsystems.keys.gui.VisualPgpKeySigner;
import com.elrorio.inet.mft.subsystems.keys.gui.VisualSignaturePresenter;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.error.VisualErrorPresenter;
import com.elrorio.util.gui.error.VisualExceptionPresenter;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreTabsPanel extends AbstractTabbedPanel {

    /**
     * Three distinct classes. The key-pair and PGP panels come from other packages, while the
     * unqualified KeyStorePanel is this package's class.
     */
    private final com.elrorio.inet.mft.management.client.gui.certificate.KeyStorePanel keyPairPanel;
    private final KeyStorePanel certificateAndKeyPanel;
    private final com.elrorio.inet.mft.management.client.gui.keys.KeystorePanel pgpKeyPanel;

    public KeystoreTabsPanel(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap,
            PgpKeystore pgpKeyMap, String[] keyAlgorithms) {
        super(context);
        keyPairPanel = new com.elrorio.inet.mft.management.client.gui.certificate.KeyStorePanel(this.context, keyPairMap);
        certificateAndKeyPanel = new KeyStorePanel(this.context, certificateMap, publicKeyMap, keyAlgorithms);

        // One PgpKeySignDialog supplies the no-keys error view and the exception view for the PGP
        // signer. Signatures are shown through a SignatureDialog owned by this panel.
        PgpKeySignDialog dialog = new PgpKeySignDialog(null);
        pgpKeyPanel = new com.elrorio.inet.mft.management.client.gui.keys.KeystorePanel(this.context, new VisualSignaturePresenter(
                new SignatureDialog(this)), new VisualPgpKeySigner(dialog, new VisualErrorPresenter(dialog.getNoKeysErrorView()),
                new VisualExceptionPresenter(dialog.getExceptionView()), new com.elrorio.pgp.DefaultPgpFactory()), pgpKeyMap);
        // Runs last, so all three panel fields are assigned before they are added as tabs.
        addTabs();
    }

    public CertificateMap getCertificateMap() {
        return certificateAndKeyPanel.toCertificateMap();
    }

    public PublicKeyMap getPublicKeyMap() {
        return certificateAndKeyPanel.toPublicKeyMap();
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairPanel.getKeyPairMap();
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeyPanel.getKeystore();
    }

    private void addTabs() {
        tabbedPane.addTab(keyPairPanel.toString(), keyPairPanel);
        tabbedPane.addTab(certificateAndKeyPanel.toString(), certificateAndKeyPanel);
        tabbedPane.addTab(pgpKeyPanel.toString(), pgpKeyPanel);
    }
}
