/*
 * Shows a KeyExportWizard and builds a key pair and certificate from its options. It writes the
 * key pair, and optionally the certificate and public key, through exporters the wizard supplies,
 * then adds the certificate to the KeyStorePanel under the chosen alias. After an alias clash or a
 * thrown failure, the wizard is shown again when KeyStorePanel.editable is false. When it is true,
 * a clash still goes on to build and a failure ends the action. Each file write asks for
 * confirmation before overwriting an existing file.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.Certificate;

final class KeyPairExportAction extends ContextAction {
    // XOR key used to decode the string constants
    private static final char[] key = new char[]{4, 61, 93, 115, 45};
    private static final String name = decodeString(decodeChars(""));
    private static final String description = decodeString(decodeChars(""));
    private static final String savedTitle = decodeString(decodeChars(""));
    private static final String savedMessage = decodeString(decodeChars(""));
    private static final String errorTitle = decodeString(decodeChars(""));
    private static final String errorMessage = decodeString(decodeChars(""));
    private static final String failedMessage = decodeString(decodeChars(""));
    private static final String overwriteTitle = decodeString(
            decodeChars(""));
    private static final String overwriteMessage =
            decodeString(decodeChars(""));
    private final KeyStorePanel keyStore;

    public KeyPairExportAction(EventContext context, KeyStorePanel keyStore) {
        super(context, name, description);
        Assert.notNull(keyStore);
        this.keyStore = keyStore;
    }

    public void actionPerformed(ActionEvent ae) {
        // Snapshot of the static flag, so one run of the loop sees a single value throughout.
        boolean editable = KeyStorePanel.editable;
        KeyExportWizard wizard = new KeyExportWizard(this.context);
        // Keep asking until the user cancels or the key pair has been created
        while (!this.promptOptions(wizard)) {
            // The alias already exists: the user is notified. With editable false the wizard
            // reopens; with editable true the build continues under the same alias.
            if (this.keyStore.containsAlias(wizard.getKeyAlias())) {
                this.notifySaved(wizard.getKeyAlias());
                if (!editable) continue;
            }
            try {
                // build() returns a builder whose getters give the generated key pair and its
                // certificate.
                KeyPairCertificateBuilder builder = new KeyPairCertificateBuilder(this.context, wizard.getKeyPassword(), wizard.getKeySize(), wizard.getSubjectSource()).build();
                // The chain holds only the one generated certificate, so index 0 below refers to
                // it.
                KeyPairRecord keyPair = new KeyPairRecord(builder.getKeyPair(), new Certificate[]{builder.getCertificate()});
                KeyPairExporter keyPairExporter = wizard.createKeyPairExporter(keyPair.getCertificates());
                // A declined overwrite or a failed write is reported inside exportKeyPair, and the
                // remaining steps still run.
                this.exportKeyPair(keyPair, wizard.getExportFilePath(), keyPairExporter);
                CertificateRecord certificateRecord = new CertificateRecord(keyPair.getCertificates()[0], keyPair.getCreationDate());
                CertificateExporter certificateExporter = wizard.getCertificateExporter();
                if (certificateExporter != null) {
                    this.exportCertificate(certificateRecord, wizard.getExportPassword(), certificateExporter);
                }
                PublicKeyExporter publicKeyExporter = wizard.createPublicKeyExporter(keyPair.getPrivate());
                if (publicKeyExporter != null) {
                    this.exportPublicKey(new PublicKeyRecord(keyPair.getPublic(), keyPair.getCreationDate()), wizard.getPublicKeyPath(), publicKeyExporter);
                }
                // Reached only when nothing above threw; exporter failures are caught inside the
                // export helpers and do not prevent this step.
                this.keyStore.addCertificate(new CertificateDetailsPanel(this.context, wizard.getKeyAlias(), certificateRecord));
            } catch (Throwable t) {
                this.notifyError(t);
                if (!editable) continue;
            }
            // Any pass that reaches here ends the action, whether or not the alias clashed.
            return;
        }
    }

    /**
     * Shows the wizard and disposes it once setVisible returns. It returns true when the user
     * canceled; the wizard's getters are still read after dispose.
     */
    private boolean promptOptions(KeyExportWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    private void notifySaved(String alias) {
        new Notification(this.context, savedTitle, savedMessage, 0).show(alias);
    }

    private void notifyError(Throwable t) {
        new Notification(this.context, errorTitle, errorMessage, 0).show(t.getMessage());
    }

    /**
     * Returns false when the user declines to overwrite an existing file, or when the exporter
     * throws, in which case the message is shown. The path is used only for the existence check
     * and the confirmation text; the exporter receives just the record.
     */
    private boolean exportKeyPair(KeyPairRecord pair, String path, KeyPairExporter exporter) {
        try {
            File file = new File(path);
            if (file.exists() && !this.confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            exporter.setKeyPair(pair);
            return true;
        } catch (Exception ex) {
            this.notifyException(ex);
            return false;
        }
    }

    /**
     * Same flow as exportKeyPair; a null exporter counts as success and nothing is written.
     */
    private boolean exportCertificate(CertificateRecord certificate, String path, CertificateExporter exporter) {
        if (exporter == null) {
            return true;
        }
        try {
            File file = new File(path);
            if (file.exists() && !this.confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            exporter.setCertificate(certificate);
            return true;
        } catch (Exception ex) {
            this.notifyException(ex);
            return false;
        }
    }

    /**
     * Same flow as exportKeyPair for the public key; a null exporter returns true at once.
     */
    private boolean exportPublicKey(PublicKeyRecord key, String path, PublicKeyExporter exporter) {
        if (exporter == null) {
            return true;
        }
        try {
            File file = new File(path);
            if (file.exists() && !this.confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            exporter.setPublicKey(key);
            return true;
        } catch (Exception ex) {
            this.notifyException(ex);
            return false;
        }
    }

    /**
     * Returns the user's answer; true lets the write proceed.
     */
    private boolean confirmOverwrite(String path) {
        return new Confirmation(this.context, overwriteTitle, overwriteMessage).show(path);
    }

    private void notifyException(Exception ex) {
        // Falls back to toString when the exception has no message, so the notification never
        // shows null text.
        new Notification(this.context, errorTitle, failedMessage, 0).show(ex.getMessage() != null ? ex.getMessage() : ex.toString());
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 0x2D;
        return cs;
    }

    /**
     * XOR decoding with this class's key; in decodeChars, one-char literals get an extra 0x2D mask
     * first.
     */
    private static String decodeString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; ++i)
            cs[i] ^= key[i % 5];
        return new String(cs).intern();
    }
}
