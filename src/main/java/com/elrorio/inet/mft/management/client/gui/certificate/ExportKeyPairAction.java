/*
 * Exports the selected key pair's certificate and public key to files chosen in an
 * ExportOptionsDialog. Each pass shows the dialog, builds records from the pair's first
 * certificate and creation date, and exports the certificate. The public key is exported after
 * that. A null exporter counts as nothing to do and as success. An existing target file needs the
 * user's consent to overwrite, and an exception is shown as a notification and counts as failure.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportKeyPairAction extends ContextAction {
   private static final String name =
      unmask(toMaskedChars(""));
   private static final String description =
      unmask(toMaskedChars(""));
   private static final String dialogTitle =
      unmask(toMaskedChars(""));
   private static final String errorTitle =
      unmask(toMaskedChars(""));
   private static final String errorMessage =
      unmask(toMaskedChars(""));
   private static final String overwriteTitle =
      unmask(toMaskedChars(""));
   private static final String overwriteMessage =
      unmask(toMaskedChars(""));

   private final KeyStorePanel panel;

   public ExportKeyPairAction(EventContext context, KeyStorePanel panel) {
      super(context, name, description);

      Assert.notNull(panel);

      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      // Read once per action, before the loop starts.
      boolean exit = KeyStorePanel.flag != 0;

      // With no selected item the action does nothing.
      CertificateDetailItem item = panel.getSelectedItem();

      if (item == null) {
         return;
      }

      // The dialog is created once, outside the loop, so options the user entered are still there
      // when it is shown again after a failed or declined export.
      ExportOptionsDialog optionsDialog = new ExportOptionsDialog(context, true);
      StandardDialog dialog = new StandardDialog(
         null, new StringResource(context, dialogTitle).toString(), optionsDialog, context);

      while (true) {
         if (isDialogCanceled(dialog)) {
            return;
         }

         KeyPairRecord keyPairRecord = item.getKeyPairRecord();

         // Uses element 0 of the chain, so a pair with an empty certificate array throws
         // ArrayIndexOutOfBoundsException here, outside the export try blocks.
         CertificateRecord certificateRecord = new CertificateRecord(
            keyPairRecord.getCertificates()[0], keyPairRecord.getCreationDate());

         PublicKeyRecord publicKeyRecord = new PublicKeyRecord(
            keyPairRecord.getCertificates()[0].getPublicKey(), keyPairRecord.getCreationDate());

         boolean successCert = exportCertificate(
            certificateRecord, optionsDialog.getCertificatePath(), optionsDialog.createCertificateExporter()
         );

         // The public key is only exported once the certificate export has succeeded
         boolean successKey = successCert && exportPublicKey(
            publicKeyRecord, optionsDialog.getKeyPath(),
            optionsDialog.createPublicKeyExporter(item.getEntryName(), item.getKeyPairRecord().getPrivate())
         );

         // Short-circuiting also means createPublicKeyExporter is not called when the certificate
         // step fails.
         if (successCert && successKey) {
            return;
         } else {
            if (exit) {
               return;
            }
         }
      }
   }

   /**
    * Relies on setVisible returning only after the user closes the dialog; otherwise the canceled
    * state would be read too early.
    */
   private boolean isDialogCanceled(StandardDialog dialog) {
      dialog.setVisible(true);
      dialog.dispose();
      return dialog.isCanceled();
   }

   private boolean exportCertificate(
      CertificateRecord certificateRecord, String dstFile, CertificateExporter exporter) {
      // A null exporter returns true, so that part is skipped without blocking the other export or
      // the loop's exit.
      if (exporter == null) {
         return true;
      } else {
         try {
            // A null path makes the File constructor throw NullPointerException, which the catch
            // below reports like any other error.
            File file = new File(dstFile);

            // The record goes to the exporter only when the file does not yet exist or the user
            // agrees to overwrite it. Declining returns false, and the outer loop then offers the
            // dialog again.
            if (!file.exists() || confirmOverwrite(file.getAbsolutePath())) {
               exporter.setCertificate(certificateRecord);
            } else {
               return false;
            }
         } catch (Exception e) {
            showError(e);
            return false;
         }
      }

      return true;
   }

   private boolean exportPublicKey(
      PublicKeyRecord publicKeyRecord, String dstFile, PublicKeyExporter exporter) {
      if (exporter == null) {
         return true;
      } else {
         try {
            File file = new File(dstFile);

            // Same overwrite rule as for the certificate, applied to the public key path.
            if (!file.exists() || confirmOverwrite(file.getAbsolutePath())) {
               exporter.setPublicKey(publicKeyRecord);
            } else {
               return false;
            }
         } catch (Exception e) {
            showError(e);
            return false;
         }
      }

      return true;
   }

   private boolean confirmOverwrite(String fileName) {
      // The absolute path is the value shown in the confirmation message.
      return new Confirmation(context, overwriteTitle, overwriteMessage).show(fileName);
   }

   private void showError(Exception e) {
      // Shows the exception's message, or its toString when the message is null, so the
      // notification never gets a null detail.
      new Notification(
         context, errorTitle, errorMessage, 0).show(
            e.getMessage() != null ? e.getMessage() : e.toString());
   }

   // Decodes an obfuscated string constant with a five-value XOR key
   private static String unmask(char[] mCh) {
      // The key is chosen by index modulo 5; for example index 5 starts the cycle again with 96.
      for (int i = 0; i < mCh.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 96;
               break;
            case 1:
               key = 3;
               break;
            case 2:
               key = 49;
               break;
            case 3:
               key = 34;
               break;
            default:
               key = 122;
               break;
         }

         mCh[i] = (char)(mCh[i] ^ key);
      }

      return (new String(mCh)).intern();
   }

   /**
    * A one-character value is XORed with 122 before unmask; others are unchanged.
    */
   private static char[] toMaskedChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 122);
      }

      return chars;
   }
}
