/*
 * Writes the key ring selected in a KeystorePanel to ASCII-armored files chosen in a
 * KeyCredentialsPanel dialog. actionPerformed finds the selected ring and keeps showing the dialog
 * until exportKeyRing succeeds or the user cancels. A public ring is written to the certificate
 * path only. A secret ring is first re-encrypted from defaultPassphrase to the user's passphrase
 * and written to the key path. Then a public ring holding the master key and every subkey is
 * rebuilt from it and written to the certificate path. Each writer treats a path that fails
 * StringTools.isValidString as nothing to do, and asks before replacing an existing file.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

/**
 * <p>Action that allows the user to export a selected key into a file.  User may export both a public and a private part of the key.</p>
 */
public class ExportKeyAction extends ContextAction {

  /**
   * Passphrase the selected secret ring is expected to be encrypted under; it is the old
   * passphrase for copyWithNewPassword and the one used to unlock private keys for rebuilding the
   * public ring.
   */
  private static final char[] defaultPassphrase =
      decodeString(decodeChars("")).toCharArray();

  /**
   * Source of the current selection; it is never replaced after construction.
   */
  private final KeystorePanel keyManager;

  /**
   * Logger for this action
   */
  private final Logger logger;

  /**
   * Texts looked up by index: 0 is the dialog title resource, 1 and 3 go to the ContextAction
   * constructor, 2 is the logger name, 4 and 8 are log messages, 5 is the security provider name
   * and 6 and 7 configure the overwrite confirmation.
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
   * Creates new <tt>ExportKeyAction</tt> associated with the given parent component for dialogs and a keyManager for views.
   *
   * @param parent for dialogs
   * @param km     for views
   */
  public ExportKeyAction(EventContext parent, KeystorePanel km) {
    super(parent, strings[3], strings[1]);
    Assert.notNull(km);
    this.keyManager = km;
    // The logger is named by a decoded string rather than by the class.
    this.logger = Logger.getLogger(strings[2]);
  }


  /**
   * Fires the action to export the current key.  Prompts the user on every validation error until the user passes validation or cancels this.
   *
   * @param event fired
   */
  public void actionPerformed(ActionEvent event) {
    // With nothing exportable selected, no dialog is shown.
    final Object selected = getSelectedKeyRing();
    if (selected == null) {
      return;
    }
    // The boolean tells the panel whether a secret ring is being exported, so it can also ask for
    // a key file and passphrase.
    final KeyCredentialsPanel credentialsPanel =
        new KeyCredentialsPanel(context, selected instanceof PGPSecretKeyRing);
    final StandardDialog exportKeyDialog = new StandardDialog(null, new StringResource(context, strings[0]).toString(), credentialsPanel, context);
    // One dialog and panel are reused on each pass, so a failed export returns the user to the
    // same form; a cancel leaves the loop without writing anything further.
    do {
      if (!exportKeyDialog.confirm()) {
        break;
      }
    } while (!exportKeyRing(selected, credentialsPanel.getKeyFilePath(), credentialsPanel.getPassphrase(), credentialsPanel.getCertificatePath()));
  }


  /**
   * A PublicKeyDetailsPanel yields a PGPPublicKeyRing and a SecretKeyNode yields a
   * PGPSecretKeyRing; any other selected panel, including none, gives null.
   */
  private Object getSelectedKeyRing() {
    JPanel panel = keyManager.getSelectedPanel();
    if (panel instanceof PublicKeyDetailsPanel) {
      PublicKeyDetailsPanel detailsPanel = (PublicKeyDetailsPanel) panel;
      return detailsPanel.getPublicKeyRing();
    } else if (panel instanceof SecretKeyNode) {
      SecretKeyNode node = (SecretKeyNode) panel;
      return node.getSecretKeyRing();
    }
    return null;
  }


  private boolean exportKeyRing(Object keyRing, String keyPath, char[] passphrase, String certPath) {
    if (keyRing instanceof PGPSecretKeyRing) {
      PGPSecretKeyRing secretKeyRing = (PGPSecretKeyRing) keyRing;
      // The && short-circuits, so if writing the secret ring fails or an overwrite is declined,
      // the public ring is not written and the dialog reappears.
      return writeSecretKeyRing(secretKeyRing, keyPath, passphrase) &&
          writePublicKeyRingWithSubKeys(secretKeyRing, certPath);
    } else {
      return writePublicKeyRing((PGPPublicKeyRing) keyRing, certPath);
    }
  }


  private boolean writeSecretKeyRing(PGPSecretKeyRing keyRing, String keyPath, char[] passphrase) {
    // An unusable key path counts as success, so the user can export only the certificate.
    if (!StringTools.isValidString(keyPath)) {
      return true;
    }
    FileOutputStream fileOutputStream = null;
    ArmoredOutputStream outputStream = null;
    try {
      if (isOverwriteAllowed(keyPath)) {
        fileOutputStream = new FileOutputStream(keyPath);
        outputStream = new ArmoredOutputStream(fileOutputStream);
        // copyWithNewPassword returns a new ring re-encrypted with Blowfish under the user's
        // passphrase; the ring held by the panel keeps defaultPassphrase.
        final PGPSecretKeyRing secretKeyRing = PGPSecretKeyRing.copyWithNewPassword
            (keyRing, defaultPassphrase, passphrase,
                SymmetricKeyAlgorithmTags.BLOWFISH, new SecureRandom(), strings[5]);
        secretKeyRing.encode(outputStream);
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      logger.log(Level.WARNING, strings[4], e);
      return false;
    } finally {
      // The armored stream is closed before the file so its trailer is written before the file is
      // closed.
      IOTools.close(outputStream);
      IOTools.close(fileOutputStream);
    }
  }


  /**
   * Same pattern as writeSecretKeyRing: an unusable path returns true, a declined overwrite or any
   * exception returns false, and both streams are closed in reverse order.
   */
  private boolean writePublicKeyRing(PGPPublicKeyRing keyRing, String path) {
    if (!StringTools.isValidString(path)) {
      return true;
    }
    FileOutputStream fileOutputStream = null;
    ArmoredOutputStream outputStream = null;
    try {
      if (isOverwriteAllowed(path)) {
        fileOutputStream = new FileOutputStream(path);
        outputStream = new ArmoredOutputStream(fileOutputStream);
        keyRing.encode(outputStream);
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      logger.log(Level.WARNING, strings[8], e);
      return false;
    } finally {
      IOTools.close(outputStream);
      IOTools.close(fileOutputStream);
    }
  }


  private boolean writePublicKeyRingWithSubKeys(PGPSecretKeyRing secretKeyRing, String path) {
    // The flag is read once on entry; if it was set, the subkey loop below stops after adding the
    // first subkey.
    boolean interrupted = KeystorePanel.interrupted;
    // write the public key ring
    if (!StringTools.isValidString(path)) {
      return true;
    }
    FileOutputStream fileOutputStream = null;
    ArmoredOutputStream outputStream = null;
    try {
      if (!isOverwriteAllowed(path)) {
        return false;
      }
      fileOutputStream = new FileOutputStream(path);
      outputStream = new ArmoredOutputStream(fileOutputStream);
      // The master private key is unlocked with defaultPassphrase, so a ring under any other
      // passphrase throws here and the method logs and returns false.
      final PGPKeyPair pair = new PGPKeyPair(
          secretKeyRing.getPublicKey(),
          secretKeyRing.getSecretKey().extractPrivateKey(defaultPassphrase, strings[5]));
      // The generator is rebuilt around the master pair and its first user ID, with NULL
      // encryption and a null passphrase since only the public ring is generated; a key without
      // user IDs makes next() throw and is handled by the catch.
      final PGPKeyRingGenerator generator =
          new PGPKeyRingGenerator(PGPSignature.DEFAULT_CERTIFICATION, pair,
              pair.getPublicKey().getUserIDs().next().toString(),
              SymmetricKeyAlgorithmTags.NULL,
              null, true, null, null,
              new SecureRandom(), strings[5]);
      // getSecretKeys yields the master key first; it is already in the generator, so index 0 is
      // skipped. For a ring with a master and two subkeys, iterations at index 1 and 2 add the
      // subkeys.
      int index = 0;
      // add all the public keys from the secret key.  We might have multiple keys here
      for (Iterator iter = secretKeyRing.getSecretKeys(); iter.hasNext();) {
        PGPSecretKey secretKey = (PGPSecretKey) iter.next();
        if (0 == index++) {
          continue;
        }
        PGPKeyPair subKeyPair = new PGPKeyPair(
            secretKey.getPublicKey(),
            secretKey.extractPrivateKey(defaultPassphrase, strings[5]));
        generator.addSubKey(subKeyPair);
        if (interrupted) {
          break;
        }
      }
      PGPPublicKeyRing publicKeyRing = generator.generatePublicKeyRing();
      publicKeyRing.encode(outputStream);
      return true;
    } catch (Exception e) {
      logger.log(Level.WARNING, strings[8], e);
      return false;
    } finally {
      IOTools.close(outputStream);
      IOTools.close(fileOutputStream);
    }
  }


  /**
   * A missing file needs no prompt; an existing one is replaced only if the user confirms its
   * absolute path.
   */
  private boolean isOverwriteAllowed(String path) {
    File file = new File(path);
    return !file.exists() || confirmOverwrite(file.getAbsolutePath());
  }


  private boolean confirmOverwrite(String fileName) {
    final Confirmation confirmation = new Confirmation(context, strings[6], strings[7]);
    return confirmation.show(fileName);
  }


  /**
   * A one-character input has that character XORed with a fixed constant; any other length is
   * returned unchanged as a new char array.
   */
  private static char[] decodeChars(String encrypted) {
    char[] chars = encrypted.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x76;
    }
    return chars;
  }


  /**
   * Each character is XORed in place with a repeating five-entry table picked by i % 5, so i = 7
   * uses entry 2; the result is interned.
   */
  private static String decodeString(char[] encrypted) {
    for (int i = 0, len = encrypted.length; i < len; i++) {
      encrypted[i] ^= new int[]{106, 121, 117, 118, 118}[i % 5];
    }
    return new String(encrypted).intern();
  }
}
