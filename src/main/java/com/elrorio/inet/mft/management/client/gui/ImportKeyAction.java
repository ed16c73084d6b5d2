/*
 * Runs a key-import dialog repeatedly until the user cancels, and on each confirmed pass adds a
 * certificate or public key to the target KeyStorePanel under the entered alias. The record is
 * read through the importers that the dialog supplies. The static editable flag on KeyStorePanel
 * steers the flow: whether an existing alias blocks the import, whether the first successful add
 * ends the action, and whether an IOException from one importer stops the search or moves on to
 * the next. Failures are caught on each pass and shown as error notifications before the dialog
 * reopens.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;

final class ImportKeyAction extends ContextAction {

    private final KeyStorePanel target;
    private static final String actionName;
    private static final String actionDescription = decode(toChars(""));
    private static final String dialogTitle;
    private static final String successTitle;
    private static final String successMessage;
    private static final String failureMessage;
    private static final String errorTitle;
    private static final String errorHeading = decode(toChars("")); 

    public ImportKeyAction(EventContext context, KeyStorePanel target) {
        super(context, actionName, actionDescription);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        // This local copy is read once per action. readCertificate and readPublicKey read
        // KeyStorePanel.editable again on each IOException.
        boolean editable = KeyStorePanel.editable;
        KeyImportPanel content = new KeyImportPanel(context);
        // One dialog and one content panel are built here and shown again on every pass of the
        // loop.
        StandardDialog dialog = 
            new StandardDialog(
                null, 
                new StringResource(context, dialogTitle).toString(), 
                content, 
                context);    
        // runDialog returns true on cancel, so the loop keeps going while the user confirms.
        for (;!runDialog(dialog);) {
            String alias = content.getAlias();
            if (target.containsAlias(alias)) {
                showSuccess(alias);
                // With editable false, an existing alias sends the user back to the dialog without
                // importing. With editable true, the import goes ahead.
                if (!editable) continue;
            }
            try {
                CertificateRecord certificate =
                    readCertificate(content.getCertificateImporters());
                if (certificate != null) {
                    target.addCertificate(
                        new CertificateDetailsPanel(context, alias, certificate));
                    // When editable is true, control goes on to the public-key importers and then
                    // to the throw below, so the error notification follows even after an add.
                    if (!editable) return; 
                }
                PublicKeyRecord publicKey = 
                    readPublicKey(content.getPublicKeyImporters());
                if (publicKey != null) {
                    target.addPublicKey(new PublicKeyItem(context, alias, publicKey));
                    if (!editable) return; 
                }
                throw new Exception(new StringResource(context, failureMessage).toString());
            } catch (Throwable tr) {
                showError(tr);
            }
        }
    }

    private boolean runDialog(StandardDialog dialog)
    {
      dialog.setVisible(true);
      dialog.dispose();
      return dialog.isCanceled();        
    }

    
    
    /**
     * Returns whatever the first importer that does not throw yields, null included; an empty
     * array gives null. On IOException the search stops when editable is true and tries the next
     * importer otherwise.
     */
    private CertificateRecord readCertificate(CertificateImporter[] importers)
    {
        for (int i = 0; i < importers.length; ++i) {
            try {
                return importers[i].getCertificate(); 
            } catch (IOException ex) {
                if (KeyStorePanel.editable) break;
                continue; 
            }
        }
        return null;
    }
    
    private PublicKeyRecord readPublicKey(PublicKeyImporter[] importers)
    {
        for (int i = 0; i < importers.length; ++i) {
            try {
                return importers[i].getPublicKey(); 
            } catch (IOException ex) {
                if (KeyStorePanel.editable) break;
                continue; 
            }
        }
        return null;
    }    
    
    
    private void showSuccess(String name)
    {
        Notification notification = new Notification(context, successTitle, successMessage, 0);
        notification.show(name);
    }
    
    private void showError(Throwable tr) {
        Notification notification = new Notification(context, errorTitle, errorHeading, 0);
        // Falls back to toString() when the throwable carries no message.
        notification.show(tr.getMessage() != null ? tr.getMessage() : tr.toString());
    }




    static {
        actionName = decode(toChars(""));
        errorTitle = decode(toChars(""));
        failureMessage = decode(toChars(""));
        successMessage = decode(toChars(""));
        dialogTitle = decode(toChars(""));
        successTitle = decode(toChars(""));
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // 0x7d matches decode's key where i % 5 == 4.
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars)
    {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
