/*
 * Loads a PGP key ring from a file named in a KeyFilePassphrasePanel dialog and adds it to a
 * KeystorePanel. actionPerformed repeats the dialog until importKeyFile succeeds or the user
 * cancels. importKeyFile first reads the file as a secret ring, which is re-encrypted from the
 * user's passphrase to defaultPassphrase before storage. On any failure other than a duplicate
 * name it reads the file again as a public ring. A name already held by the panel stops the import
 * with an error showing that name; if both readings fail, both exceptions are logged and a generic
 * notification is shown.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * <p>Action used for importing wrappers for public and private PGPKeyRing.</p>
 */
public class ImportKeyAction extends ContextAction {

  /**
   * Passphrase imported secret rings are re-encrypted under before they are handed to the panel.
   */
  private static final char[] defaultPassphrase =
      decodeString(decodeChars("")).toCharArray();

  private final KeystorePanel keyManager;

  /**
   * Logger for this action
   */
  private final Logger logger;

  /**
   * Texts used by index: 3 is the security provider, 6 the logger name, 8 the dialog title
   * resource, 4 and 5 go to ContextAction, and the rest are log and notification texts.
   */
  private static final String[] strings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
  };

  /**
   * Creates a new <tt>ImportKeyAction</tt> with the specified parent for dialog showing and the keyManager to store the imported wrappers in.
   *
   * @param context for dialogs
   * @param km      for views
   */
  public ImportKeyAction(EventContext context, KeystorePanel km) {
    super(context, strings[4], strings[5]);
    Assert.notNull(km);
    this.keyManager = km;
    this.logger = Logger.getLogger(strings[6]);
  }


  /**
   * ActionListener method that shows a dialog allowing the user to both retrieve a key from disk and validate the passphrase for that key.
   *
   * @param e fired
   */
  public void actionPerformed(ActionEvent e) {
    final KeyFilePassphrasePanel panel = new KeyFilePassphrasePanel(context);
    final StandardDialog keyFileDialog = new StandardDialog(null, new StringResource(context, strings[8]).toString(), panel, context);
    do {
      if (!keyFileDialog.confirm()) { //If the user cancels, we're done.
        return;
      }
    } while (!importKeyFile(panel.getPath(), panel.getPassword()));
  }


  /**
   * A DuplicateKeyException from the secret reading skips the public attempt. Any other exception,
   * such as a wrong passphrase or a file holding a public ring, is kept and the public reading is
   * tried.
   */
  private boolean importKeyFile(String keyFilePath, char[] passphrase) {
    List exceptions = new ArrayList();
    try {
      importSecretKeyRing(keyFilePath, passphrase);
      return true;
    } catch (DuplicateKeyException e) {
      showError(e.getMessage());
      return false;
    } catch (Exception e) {
      exceptions.add(e);
      try {
        importPublicKeyRing(keyFilePath);
        return true;
      } catch (DuplicateKeyException de) {
        showError(de.getMessage());
        return false;
      } catch (Exception e1) {
        // Both causes are kept so the log shows why each reading failed.
        exceptions.add(e1);
        logErrors(exceptions);
        final Notification notification = new Notification(context, strings[2], strings[7]);
        notification.show();
        return false;
      }
    }
  }


  private void logErrors(List exceptions) {
    // Read once; if set, only the first collected exception is logged.
    boolean interrupted = KeystorePanel.interrupted;
    for (int i = 0, len = exceptions.size(); i < len; i++) {
      Exception exception = (Exception) exceptions.get(i);
      this.logger.log(Level.INFO, strings[0], exception);
      if (interrupted) {
        break;
      }
    }
  }


  private void importSecretKeyRing(String keyFilePath, char[] passphrase) throws Exception {
    InputStream inputStream = null;
    try {
      // getDecoderStream accepts both ASCII-armored and binary key files.
      inputStream = PGPUtil.getDecoderStream(new FileInputStream(keyFilePath));
      PGPSecretKeyRing keyRing = new PGPSecretKeyRing(inputStream);
      // The master key's first user ID becomes the key's name in the panel; a key without user IDs
      // throws and falls through to the public attempt.
      String name = (String) keyRing.getSecretKey().getPublicKey().getUserIDs().next();
      // The duplicate check runs before the passphrase is used, so a clash is reported even when
      // the passphrase is wrong.
      if (keyManager.hasKeyNamed(name)) {
        throw new DuplicateKeyException(name, null);
      }
      // Unlocks each secret key with the user's passphrase and re-encrypts it with Blowfish under
      // defaultPassphrase; a wrong passphrase throws here and nothing is added.
      PGPSecretKeyRing newKeyRing = PGPSecretKeyRing.copyWithNewPassword(keyRing, passphrase,
          defaultPassphrase,
          SymmetricKeyAlgorithmTags.BLOWFISH,
          new SecureRandom(), strings[3]);
      keyManager.addSecretKey(name, newKeyRing);
    } finally {
      IOTools.close(inputStream);
    }
  }


  /**
   * Same naming and duplicate rules as importSecretKeyRing, but no passphrase is involved.
   */
  private void importPublicKeyRing(String keyFilePath) throws Exception {
    InputStream inputStream = null;
    try {
      inputStream = PGPUtil.getDecoderStream(new FileInputStream(keyFilePath));
      PGPPublicKeyRing keyRing = new PGPPublicKeyRing(inputStream);
      String name = (String) keyRing.getPublicKey().getUserIDs().next();
      if (keyManager.hasKeyNamed(name)) {
        throw new DuplicateKeyException(name, null);
      }
      keyManager.addPublicKey(name, keyRing);
    } finally {
      IOTools.close(inputStream);
    }
  }


  /**
   * Shows an error notification whose detail is the given text, here the clashing key name.
   */
  private void showError(String message) {
    final Notification notification = new Notification(context, strings[2], strings[1]);
    notification.show(message);
  }


  /**
   * A one-character input has that character XORed with a fixed constant; other lengths are
   * returned unchanged.
   */
  private static char[] decodeChars(String encrypted) {
    char[] chars = encrypted.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x14;
    }
    return chars;
  }


  /**
   * XORs each character in place with a five-entry table chosen by i % 5 and returns the interned
   * result.
   */
  private static String decodeString(char[] encrypted) {
    for (int i = 0, len = encrypted.length; i < len; i++) {
      encrypted[i] ^= new int[]{17, 126, 47, 39, 20}[i % 5];
    }
    return new String(encrypted).intern();
  }

}
