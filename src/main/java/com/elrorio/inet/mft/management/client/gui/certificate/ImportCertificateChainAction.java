package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.swing.JOptionPane;

final class ImportCertificateChainAction
        extends ContextAction {

    private static final String name = xorDecode(toXorChars(""));
    private static final String description = xorDecode(toXorChars(""));
    private static final String dialogTitle = xorDecode(toXorChars(""));
    private static final String errorTitle = xorDecode(toXorChars(""));
    private static final String errorMessage = xorDecode(toXorChars(""));
    private static final String missingCertificateMessage = xorDecode(toXorChars(""));
    private static final String mismatchMessage = xorDecode(toXorChars(""));

    private final KeyStorePanel panel;

    public ImportCertificateChainAction(EventContext context, KeyStorePanel panel) {
        super(context, name, description);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        CertificateDetailItem item = panel.getSelectedItem();
        if (item == null) {
            return;
        }

        CertificateChainImportPanel importPanel = new CertificateChainImportPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), importPanel, context);
        do {
            if (showDialog(dialog)) {
                return;
            }

            try {
                Certificate[] certificates = readCertificateChain(importPanel.getCertificateChainImporters(), item.getKeyPairRecord());
                item.setCertificates(certificates);
                return;
            } catch (Throwable ex) {
                showError(ex);
            }
        } while (true);
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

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

            if (certificates == null) {
                throw new IOException(new StringResource(context, missingCertificateMessage).toString());
            }

            PublicKey publicKey = keyPair.getPublic();
            PublicKey certPublicKey = certificates[0].getPublicKey();
            if (!publicKey.equals(certPublicKey)) {
                throw new IOException(new StringResource(context, mismatchMessage).toString());
            }
            return certificates;
        }
    }

    private void showError(Throwable ex) {
        Notification notification = new Notification(context, errorTitle, errorMessage, JOptionPane.ERROR_MESSAGE);
        notification.show(ex.getMessage() != null ? ex.getMessage() : ex.toString());
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '8');
        }

        return chars;
    }

    private static String xorDecode(char[] data) {
        int length = data.length;
        char[] chars = data;

        for (int i = 0; length > i; ++i) {
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> '\u0006';
                case 1 -> 'Q';
                case 2 -> '\r';
                case 3 -> 'd';
                default -> '8';
            };
        }

        return (new String(chars)).intern();
    }

}
