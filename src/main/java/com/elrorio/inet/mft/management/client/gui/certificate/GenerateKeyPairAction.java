/*
 * Creates a new key pair with a certificate and adds it to the key store panel. The dialog is
 * shown in a loop; cancelling ends the action. An alias already present in the panel is reported,
 * and KeyPairCertificateBuilder builds the pair from the dialog's algorithm, key length and
 * certificate source. The result is wrapped in a KeyPairRecord and a CertificateDetailItem. Any
 * Throwable during building is reported, and the dialog is shown again with the user's entries
 * kept.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.KeyPairCertificateBuilder;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.cert.Certificate;

final class GenerateKeyPairAction extends ContextAction {
   private static final String name =
      unmask(toMaskedChars(""));
   private static final String description =
      unmask(toMaskedChars(""));
   private static final String aliasExistsTitle =
      unmask(toMaskedChars(""));
   private static final String aliasExistsMessage =
      unmask(toMaskedChars(""));
   private static final String errorTitle =
      unmask(toMaskedChars(""));
   private static final String errorMessage =
      unmask(toMaskedChars(""));

   private final KeyStorePanel panel;

   public GenerateKeyPairAction(EventContext context, KeyStorePanel panel) {
      super(context, name, description);

      Assert.notNull(panel);

      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      int flag = KeyStorePanel.flag;
      // One dialog instance serves every pass of the loop, so entered values survive a retry.
      NewKeyPairDialog keyPairDialog = new NewKeyPairDialog(context);

      while (true) {
         if (isDialogCanceled(keyPairDialog)) {
            break;
         }

         // An alias already present in the panel is reported to the user. With flag zero, continue
         // reopens the dialog so another alias can be entered.
         if (panel.containsAlias(keyPairDialog.getAlias())) {
            showAliasExists(keyPairDialog.getAlias());

            if (flag == 0) {
               continue;
            }
         }

         try {
            // build returns the builder itself, so getKeyPair and getCertificate below read the
            // values it produced.
            KeyPairCertificateBuilder builder = new KeyPairCertificateBuilder(
               context, keyPairDialog.getKeyAlgorithm(),
               keyPairDialog.getKeyLength(), keyPairDialog.createCertificateSource()).build();

            CertificateDetailItem certificateItem = new CertificateDetailItem(
               context, keyPairDialog.getAlias(),
               new KeyPairRecord(
                  builder.getKeyPair(),
                  new Certificate[] { builder.getCertificate() }));

            // Adding the item is the last step before leaving the loop, so a failure in building
            // means nothing is added.
            panel.addItem(certificateItem);

            break;
         } catch (Throwable throwable) {
            showError(throwable);
         }
      }
   }

   /**
    * Reads isCanceled after the dialog has been closed and disposed, so this needs setVisible to
    * block until the user closes it.
    */
   private boolean isDialogCanceled(NewKeyPairDialog keyPairDialog) {
      keyPairDialog.setVisible(true);
      keyPairDialog.dispose();
      return keyPairDialog.isCanceled();
   }

   private void showAliasExists(String alias) {
      new Notification(
         context, aliasExistsTitle, aliasExistsMessage, 0).show(alias);
   }

   private void showError(Throwable throwable) {
      // Passes getMessage directly, which can be null for throwables created without a message.
      new Notification(
         context, errorTitle, errorMessage, 0).show(throwable.getMessage());
   }

   // Decodes an obfuscated string constant with a five-value XOR key
   private static String unmask(char[] mCh) {
      // Five key values cycle with the index; index 2 and index 3 both use 87.
      for (int i = 0; i < mCh.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 69;
               break;
            case 1:
               key = 102;
               break;
            case 2:
               key = 87;
               break;
            case 3:
               key = 87;
               break;
            default:
               key = 86;
               break;
         }

         mCh[i] = (char)(mCh[i] ^ key);
      }

      return (new String(mCh)).intern();
   }

   /**
    * Single-character values get an extra XOR with 86 first.
    */
   private static char[] toMaskedChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 86);
      }

      return chars;
   }
}
