/*
 * Removes the selected key pair from the key store panel after the user confirms, unless either of
 * two checks blocks it. First, KeyAliasPrompt runs for the alias, and a non-null result is shown
 * as a key-in-use warning next to the alias. Second, the web configuration is read, and a key that
 * is the active HTTPS key gets its own warning. Errors from these steps are fired as an ErrorEvent
 * instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.NetworkInfoProvider;
import com.elrorio.inet.mft.management.client.gui.KeyAliasPrompt;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class RemoveKeyPairAction extends ContextAction {
   private static final String name =
      unmask(toMaskedChars(""));
   private static final String description =
      unmask(toMaskedChars(""));
   private static final String confirmTitle =
      unmask(toMaskedChars(""));
   private static final String confirmMessage =
      unmask(toMaskedChars(""));
   private static final String warningTitle =
      unmask(toMaskedChars(""));
   private static final String keyInUseMessage =
      unmask(toMaskedChars(""));
   private static final String httpsKeyMessage =
      unmask(toMaskedChars(""));

   private final KeyStorePanel panel;

   public RemoveKeyPairAction(EventContext context, KeyStorePanel panel) {
      super(context, name, description);

      Assert.notNull(panel);

      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      CertificateDetailItem item = panel.getSelectedItem();

      // With no selected item the action does nothing.
      if (item == null) {
         return;
      }

      String alias = item.getEntryName();
      KeyAliasPrompt aliasPrompt = new KeyAliasPrompt(context, alias);
      // Any non-null result stops removal; only a null result goes on to the HTTPS check.
      String newAlias = aliasPrompt.execute().getResult();

      if (newAlias != null) {
         showKeyInUse(alias, newAlias);
      } else {
         try {
            // The lookup is inside the try, so its failures are also reported through the
            // ErrorEvent below.
            WebConfiguration webConfig = NetworkInfoProvider.getInstance(context).getWebConfiguration();

            // The alias comparison is case-sensitive. For example, with HTTPS enabled and key
            // alias "server", selecting "server" shows the warning, while "Server" goes on to
            // confirmation. When HTTPS is disabled the alias is not checked.
            if (webConfig.getHttpsEnabled() && alias.equals(webConfig.getKeyAlias())) {
               showHttpsWarning(alias);
            } else {
               if (confirmRemoval(alias)) {
                  // The item is removed only after the user confirms.
                  panel.removeItem(item);
               }
            }
         } catch (Throwable t) {
            // Any Throwable is wrapped in an ErrorEvent with the flag true and fired through the
            // context.
            new ErrorEvent(context, t, true).fire();
         }
      }
   }

   private boolean confirmRemoval(String alias) {
      return new Confirmation(context, confirmTitle, confirmMessage).show(alias);
   }

   private void showKeyInUse(String alias, String newAlias) {
      // Both names are passed in order, alias first, then the prompt's result, for the message to
      // use.
      new Notification(context, warningTitle, keyInUseMessage, 0).show(
         new Object[] {alias, newAlias});
   }

   private void showHttpsWarning(String alias) {
      new Notification(context, warningTitle, httpsKeyMessage, 0).show(alias);
   }

   // Decodes an obfuscated string constant with a five-value XOR key
   private static String unmask(char[] mCh) {
      // The key is chosen by index modulo 5; indices 1 and 2 both use 58.
      for (int i = 0; i < mCh.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 45;
               break;
            case 1:
               key = 58;
               break;
            case 2:
               key = 58;
               break;
            case 3:
               key = 115;
               break;
            default:
               key = 111;
               break;
         }

         mCh[i] = (char)(mCh[i] ^ key);
      }

      return (new String(mCh)).intern();
   }

   /**
    * A one-character value is XORed with 111 before unmask; other lengths pass unchanged.
    */
   private static char[] toMaskedChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 111);
      }

      return chars;
   }
}
