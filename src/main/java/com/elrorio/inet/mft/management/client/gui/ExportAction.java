/*
 * Edits and saves the keystore. The action loads a KeystoreManager, opens a KeystoreDialog seeded
 * with its certificate, public key and key pair maps, its PGP keystore and the ClientModel's
 * domain names, and on confirmation writes the dialog's contents back and saves. A failure while
 * saving is reported and the dialog reopens with the user's edits, while cancel ends the action
 * without saving. When the connection is not local, a notification is shown before the save.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class ExportAction extends ContextAction {
    private static final String actionName;
    private static final String actionDescription;
    private static final String notificationMessage;
    private static final String notificationTitle;
    /**
     * Checked for null in the constructor and read only for the list of domain names.
     */
    private final ClientModel registry;

    static {
        notificationTitle = decodeString(decodeChars(""));

        actionName = decodeString(decodeChars(""));

        notificationMessage = decodeString(decodeChars(""));

        actionDescription = decodeString(decodeChars(""));
    }

    public ExportAction(EventContext eventContext, ClientModel registry) {
        super(eventContext, actionName, actionDescription);
        setAccelerator(77, 10);
        Assert.notNull(registry);
        this.registry = registry;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            KeystoreManager keystoreManager = KeystoreManager.load(context);
            NetworkInfoProvider networkProvider = NetworkInfoProvider.getInstance(context);
            KeystoreDialog keystoreDialog = new KeystoreDialog(context, keystoreManager.getCertificateMap(),
                    keystoreManager.getPublicKeyMap(),
                    keystoreManager.getKeyPairMap(),
                    keystoreManager.getPgpKeystore(),
                    this.getNames());
            // showDialog returns the canceled flag, so the body runs while the user confirms; for
            // example, if save throws, the error is fired, the dialog reopens, and a later cancel
            // ends the loop.
            while (!showDialog(keystoreDialog)) {
                try {
                    // On a failed save the maps already applied stay on the manager until the next
                    // round overwrites them.
                    keystoreManager.setCertificateMap(keystoreDialog.getCertificates());
                    keystoreManager.setPublicKeyMap(keystoreDialog.getPublicKeys());
                    keystoreManager.setKeyPairMap(keystoreDialog.getKeyPairs());
                    keystoreManager.setPgpKeystore(keystoreDialog.getPgpKeystore());
                    // The notification appears before save is called.
                    if (!networkProvider.isLocal()) {
                        showNotification();
                    }
                    keystoreManager.save();
                    // A successful save leaves the loop and the method.
                    return;
                } catch (Throwable e) {
                    new ErrorEvent(context, e, true).fire();
                }
            }
        } catch (Throwable e) {
            // Catches failures from loading the keystore, getting the network provider or building
            // the dialog.
            new ErrorEvent(context, e, true).fire();
        }
    }

    private String[] getNames() {
        boolean batchMode = MainWindow.shortCircuit;
        NavigationNodes[] objectBindings = registry.getDomains();
        String[] stringBindings = new String[objectBindings.length];
        int n = 0;
        while (n < stringBindings.length) {
            // Names follow the order of the model's domains.
            stringBindings[n] = objectBindings[n].getDomainName();
            ++n;
            if (batchMode) break;
        }
        return stringBindings;
    }

    private boolean showDialog(KeystoreDialog keystoreDialog) {
        keystoreDialog.setVisible(true);
        // The dialog is disposed after it closes, but its values stay readable for the loop, and
        // setVisible can show it again.
        keystoreDialog.dispose();
        return keystoreDialog.isCanceled();
    }

    private void showNotification() {
        new Notification(context,
                notificationTitle,
                notificationMessage,
                2).show();
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed, by XOR with 55.
        if (chars.length == 1) {
            chars[0] ^= 55;
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decodeString(char[] chars) {
        // Position-based XOR in place with this class's keys: index 4 gives key 55.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
