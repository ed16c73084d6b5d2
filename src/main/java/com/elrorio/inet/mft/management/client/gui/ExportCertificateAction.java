/*
 * Lets the user export whatever record is selected in a KeyStorePanel. It opens a KeyExportPanel
 * inside a StandardDialog and hands records to the exporters that panel creates: for a
 * certificate, the certificate record and then a public key record built from it; otherwise, the
 * PublicKeyItem's record. Each export step first asks before overwriting an existing target file.
 * A refusal or an exception makes the step return false, which sends actionPerformed round its
 * loop to show the same dialog again. The loop ends when the user cancels or the required steps
 * succeed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Bound to an export button in KeyStorePanel, which starts disabled and is enabled only while a
 * NamedItem is selected in the tree.
 */
public class ExportCertificateAction
  extends ContextAction {
  private static final String name;
  private static final String description;
  private static final String dialogTitle;
  private static final String errorTitle;
  private static final String errorNotificationTitle;
  private static final String overwriteTitle;
  private static final String overwriteMessage;
  /**
   * Queried for the current selection on every invocation, so the action always works on what is
   * selected at click time.
   */
  private final KeyStorePanel keyStorePanel;

  /**
   * Copies the characters of the string and, for a one-character input only, XORs that character
   * with 98 before decrypt applies its own key.
   */
  private static char[] toCharArray(String value) {
    char[] chars = value.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 98;
    }

    return chars;
  }

  // Reverses the XOR obfuscation applied to the string constants.
  private static String decrypt(char[] chars) {
    // The result aliases the input array, so decrypt rewrites the array from toCharArray in place
    // rather than copying it.
    char[] result = chars;

    // The key cycles with the position mod 5; for example, index 7 gives 7 % 5 = 2, so that
    // character is XORed with 11.
    for (int i = 0, j = result.length; i < j; i++) {
      result[i] = (char) (result[i] ^ (i % 5 == 0 ? 96 :
        i % 5 == 1 ? 51 :
          i % 5 == 2 ? 11 :
            i % 5 == 3 ? 46 : 98));
    }

    // Interning makes equal results share one String instance.
    return new String(result).intern();
  }

  static {
    // Runs once when the class loads, so name and description are already set when the constructor
    // passes them to super.
    dialogTitle = decrypt(toCharArray(""));
    overwriteMessage = decrypt(toCharArray(""));
    errorNotificationTitle = decrypt(toCharArray(""));
    description = decrypt(toCharArray(""));
    overwriteTitle = decrypt(toCharArray(""));
    name = decrypt(toCharArray(""));
    errorTitle = decrypt(toCharArray(""));
  }

  public ExportCertificateAction(EventContext context, KeyStorePanel keyStorePanel) {
    super(context, name, description);
    Assert.notNull(keyStorePanel);
    this.keyStorePanel = keyStorePanel;
  }

  public void actionPerformed(ActionEvent event) {
    // Read once per invocation from the static flag shared with KeyStorePanel; it decides whether
    // a failed public key export shows the dialog again.
    boolean editable = KeyStorePanel.editable;
    NamedItem itemPanel = keyStorePanel.getSelectedRecord();
    // Nothing happens when no node is selected or the selected node is not a NamedItem.
    if (itemPanel == null) {
      return;
    }

    // The flag is true only for a certificate selection, so the panel knows which kind of export
    // it is preparing.
    KeyExportPanel contentPanel = new KeyExportPanel(context, itemPanel instanceof CertificateDetailsPanel);

    StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(),
      contentPanel, context);

    // showDialog returns isCanceled, so the body runs only after the user confirms, and a cancel
    // ends the action; the same dialog instance is shown each round.
    while (!showDialog(dialog)) {
      // Any selection that is not a certificate is cast to PublicKeyItem.
      if (!(itemPanel instanceof CertificateDetailsPanel)) {
        // If the export fails and editable is false, the dialog is shown again; on success, or
        // when editable is true, the action ends.
        if (!exportPublicKey(((PublicKeyItem) itemPanel).getRecord(), contentPanel.getPublicKeyPath(),
          contentPanel.createPublicKeyExporter(itemPanel.getItemName(), null)) && !editable)
        {
          continue;
        }

        return;
      }

      CertificateRecord certificateRecord = ((CertificateDetailsPanel)
        itemPanel).getCertificateRecord();
      // Built from the certificate's public key and creation date, so a certificate export also
      // passes the matching public key to the public key exporter.
      PublicKeyRecord publicKeyRecord =
        new PublicKeyRecord(certificateRecord.getPublicKey(), certificateRecord.getCreationDate());

      // The && short-circuits: a failed certificate step skips the public key step. Either failure
      // sends control back to the dialog, and the next round runs the certificate step again.
      if (exportCertificate(certificateRecord, contentPanel.getCertificatePath(),
        contentPanel.createCertificateExporter()) &&
        exportPublicKey(publicKeyRecord, contentPanel.getPublicKeyPath(),
          contentPanel.createPublicKeyExporter(itemPanel.getItemName(), null))) {
        return;
      }
    }
  }

  /**
   * Shows the dialog, disposes it, and reports whether it was canceled; callers treat false as
   * confirmation.
   */
  private boolean showDialog(StandardDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private boolean exportCertificate(CertificateRecord certificateRecord, String path, CertificateExporter exporter) {
    // A null exporter skips this step and counts as success, so the chain in actionPerformed
    // continues.
    if (exporter == null) {
      return true;
    }

    try {
      File file = new File(path);
      // An existing file needs the user's consent; declining returns false, which puts the dialog
      // back on screen.
      if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
        return false;
      }

      exporter.setCertificate(certificateRecord);

      return true;
    } catch (Exception e) {
      showError(e);

      return false;
    }

  }

  /**
   * Follows the same steps as exportCertificate, but passes a PublicKeyRecord to a
   * PublicKeyExporter.
   */
  private boolean exportPublicKey(PublicKeyRecord publicKeyRecord, String path, PublicKeyExporter exporter) {
    if (exporter == null) {
      return true;
    }

    try {
      File file = new File(path);
      if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
        return false;
      }

      exporter.setPublicKey(publicKeyRecord);

      return true;
    } catch (Exception e) {
      showError(e);

      return false;
    }

  }

  private boolean confirmOverwrite(String path) {
    // The absolute path is passed to show; a true result means the user accepted the overwrite.
    return new Confirmation(context, overwriteTitle, overwriteMessage).show(path);
  }

  private void showError(Exception exception) {
    // Falls back to toString when getMessage is null, so an exception without a message still
    // shows at least its class name.
    new Notification(context, errorTitle, errorNotificationTitle, 0).show(exception.getMessage() !=
      null ? exception.getMessage() :
      exception.toString());
  }
}
