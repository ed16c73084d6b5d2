/*
 * Exports the key pair of the certificate selected in a key store panel to a file path the user
 * chooses. Without a selection the action does nothing. Otherwise it shows a file chooser dialog
 * again and again until the user cancels or an export succeeds. Each confirmed attempt builds a
 * StatusEvent2 from the certificate's subject name, the key pair and the chosen path, then runs
 * it. A failure fires an error event and reopens the dialog. The inherited context drives the
 * dialogs and errors, while the second event context is passed only to the export event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificate.CertificateDetailItem;
import com.elrorio.inet.mft.management.client.gui.certificate.KeyStorePanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;

class CertificateExportAction extends ContextAction {
    private static final String actionName = decodeString(decodeChars(""));
    private static final String actionDescription = decodeString(decodeChars(""));
    private static final String dialogTitle = decodeString(decodeChars(""));

    private final EventContext eventContext;
    private final KeyStorePanel keyPairSource;

    public CertificateExportAction(EventContext context, EventContext eventContext, KeyStorePanel keyPairSource) {
        super(context, actionName, actionDescription);

        // Both constructor arguments go through Assert.notNull before they are stored.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        Assert.notNull(keyPairSource);
        this.keyPairSource = keyPairSource;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        CertificateDetailItem item = keyPairSource.getSelectedItem();
        if (item == null) {
            return;
        }

        FileChooserPanel panel = new FileChooserPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);
        // showDialog returns true when the user canceled, which ends the loop. A false result
        // means a confirmed path, so the body attempts the export with the same dialog and panel
        // being reused on each pass.
        while (!showDialog(dialog)) {
            KeyPairRecord keyPairRecord = item.getKeyPairRecord();
            // Only the first certificate of the record is used, and it must be an X509Certificate
            // or the cast throws. Its subject name in RFC 2253 form becomes the alias.
            X509Certificate certificate = (X509Certificate) keyPairRecord.getCertificates()[0];
            String alias = certificate.getSubjectX500Principal().getName();
            try {
                StatusEvent2 event = new StatusEvent2(eventContext, alias, keyPairRecord.getKeyPair(), panel.getPath());
                event.execute();
                // A successful execute leaves the loop without showing the dialog again.
                break;
            } catch (Throwable e) {
                // Any Throwable from building or executing the event is reported as an ErrorEvent,
                // after which the loop shows the dialog again.
                new ErrorEvent(context, e, true).fire();
            }
        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports whether it was canceled.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // Restores a string that is stored in scrambled form.
    private static char[] decodeChars(String s) {
        // Only a one-character string has its character XORed with 0x55; any other string is
        // returned as its character array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by index modulo 5 (96, 111, 127, 52, 85), so index 5
     * wraps back to key 96, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
