/*
 * Runs the import of a key pair into the key-store panel: a dialog collects an alias plus key-pair
 * and certificate-chain importers, and the loop shows that same dialog again until the user
 * cancels or one import succeeds. The key pair comes from the first key-pair importer that returns
 * one. The chain comes from the first chain importer that yields one, or, if none does and the
 * user agrees, from a certificate generated in a second dialog. The chain's first certificate must
 * carry the pair's public key before the record gets its certificates and is added to the panel
 * under the alias.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.CertificateDetailsPanel2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.swing.JOptionPane;

final class ImportKeyPairAction
        extends ContextAction {

    /**
     * Each text is computed once at class load by passing its stored value through toXorChars and
     * then xorDecode, and is later used as a StringResource, Notification or Confirmation text.
     */
    private static final String name = xorDecode(toXorChars(""));
    private static final String description = xorDecode(toXorChars(""));
    private static final String dialogTitle = xorDecode(toXorChars(""));
    private static final String duplicateTitle = xorDecode(toXorChars(""));
    private static final String duplicateMessage = xorDecode(toXorChars(""));
    private static final String errorTitle = xorDecode(toXorChars(""));
    private static final String errorMessage = xorDecode(toXorChars(""));
    private static final String confirmTitle = xorDecode(toXorChars(""));
    private static final String confirmMessage = xorDecode(toXorChars(""));
    private static final String generateDialogTitle = xorDecode(toXorChars(""));
    private static final String missingKeyPairMessage = xorDecode(toXorChars(""));
    private static final String missingCertificateMessage = xorDecode(toXorChars(""));
    private static final String mismatchMessage = xorDecode(toXorChars(""));

    private final KeyStorePanel panel;

    public ImportKeyPairAction(EventContext context, KeyStorePanel panel) {
        super(context, name, description);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent ev) {
        KeyStoreImportPanel importPanel = new KeyStoreImportPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), importPanel, context);

        // The same dialog and import panel are reused on every pass, so the loop ends only on
        // cancel or after a successful addItem.
        while (true) {
            if (showDialog(dialog)) {
                break;
            }

            String alias = importPanel.getAlias();
            // While breakFlag is zero, an alias already in the panel is reported and the dialog
            // reopens without reading any importer.
            if (panel.containsAlias(alias)) {
                showDuplicateAlias(alias);
                if (KeyStorePanel.breakFlag == 0) continue;
            }

            try {
                // The key pair is read first because the chain check needs its public key, and
                // certificates are set before addItem so the panel only receives a complete
                // record.
                KeyPairRecord keyPair = readKeyPair(importPanel.getKeyPairImporters());
                Certificate[] certificates = readCertificateChain(importPanel.getCertificateChainImporters(), keyPair);
                keyPair.setCertificates(certificates);
                panel.addItem(new CertificateDetailItem(context, alias, keyPair));
                break;
            } catch (Throwable ex) {
                showError(ex);
            }
        }
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Importers are tried in order, and any exception moves on to the next one while breakFlag is
     * zero. For example, if the first importer throws and the second returns a pair, the second's
     * pair is used. An empty array, or an array where every importer fails, ends in the
     * missing-key-pair IOException.
     */
    private KeyPairRecord readKeyPair(KeyPairImporter[] importers) throws IOException {
        for (int i = 0; i < importers.length; i++) {
            try {
                return importers[i].getKeyPair();
            } catch (Exception e) {
                if (KeyStorePanel.breakFlag != 0) break;
            }
        }

        throw new IOException(new StringResource(context, missingKeyPairMessage).toString());
    }

    /**
     * Only IOException from an importer is swallowed; other exceptions escape to actionPerformed.
     * The loop stops reading at the first non-null chain.
     */
    private Certificate[] readCertificateChain(CertificateChainImporter[] importers, KeyPairRecord keyPair) throws IOException {

        Certificate[] certificates = null;
        int index = 0;

        while (true) {
            if (index < importers.length && certificates == null) {
                try {
                    certificates = importers[index].getCertificateChain();
                } catch (IOException e) {
                }
                ++index;
                if (KeyStorePanel.breakFlag == 0) continue;
            }

            // Generation is offered only when no importer produced a chain, and only if the user
            // confirms. A cancelled or failed generation leaves null, so the missing-certificate
            // error follows.
            if (certificates == null && confirmGenerate()) {
                certificates = generateCertificate(keyPair);
            }

            if (certificates == null) {
                throw new IOException(new StringResource(context, missingCertificateMessage).toString());
            }

            PublicKey publicKey = keyPair.getPublic();
            // Only the first certificate is compared, using PublicKey.equals against the pair's
            // public key.
            PublicKey certPublicKey = certificates[0].getPublicKey();
            if (!publicKey.equals(certPublicKey)) {
                throw new IOException(new StringResource(context, mismatchMessage).toString());
            }
            return certificates;
        }
    }

    private void showDuplicateAlias(String alias) {
        Notification notification = new Notification(context, duplicateTitle, duplicateMessage, JOptionPane.ERROR_MESSAGE);
        notification.show(alias);
    }

    private void showError(Throwable ex) {
        Notification notification = new Notification(context, errorTitle, errorMessage, JOptionPane.ERROR_MESSAGE);
        // Falls back to toString when the exception has no message, so the notification is never
        // given a null text.
        notification.show(ex.getMessage() != null ? ex.getMessage() : ex.toString());
    }

    private boolean confirmGenerate() {
        Confirmation confirm = new Confirmation(context, confirmTitle, confirmMessage);
        return confirm.show();
    }

    /**
     * Returns a one-element chain, or null when the details dialog is cancelled or creation
     * throws, so the caller handles both cases as "no chain".
     */
    private Certificate[] generateCertificate(KeyPairRecord keyPair) {
        CertificateSource source;
        CertificateDetailsPanel2 panel2 = new CertificateDetailsPanel2(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, generateDialogTitle).toString(), panel2, context);

        dialog.setVisible(true);
        dialog.dispose();
        if (dialog.isCanceled()) {
            return null;
        }

        source = new CertificateGenerator(panel2);

        try {
            return new Certificate[]{source.createCertificate(keyPair.getKeyPair())};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only a one-character input gets this extra XOR with 'V'; longer inputs pass through
     * unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'V');
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by i % 5, so the key repeats every five
     * characters; the caller's array is modified, and the result is interned.
     */
    private static String xorDecode(char[] data) {
        int length = data.length;
        char[] chars = data;

        for (int i = 0; length > i; ++i) {
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> '[';
                case 1 -> '=';
                case 2 -> '}';
                case 3 -> '@';
                default -> 'V';
            };
        }

        return (new String(chars)).intern();
    }

}
