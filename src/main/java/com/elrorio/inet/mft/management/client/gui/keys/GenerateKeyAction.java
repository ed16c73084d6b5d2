/*
 * Creates a new PGP secret key ring from the name, description, algorithm and size entered in a
 * KeyGenerationPanel and adds it to a KeystorePanel. actionPerformed keeps showing the dialog
 * until generateAndStore returns true or the user cancels. generateAndStore builds the user ID,
 * rejects names the panel already holds, and picks one of two builders. The RSA builder makes an
 * RSA signing master key with an RSA encryption subkey. The other builder makes a DSA master key
 * with an ElGamal encryption subkey on a fixed group. Both protect the secret keys with Blowfish
 * under defaultPassphrase, and all key pairs come from generateKeyPair using the provider named by
 * strings[10].
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

/**
 * <p>Action used for generating wrappers for public and secret PGPKeyRing.</p>
 */
public class GenerateKeyAction extends ContextAction {

  /**
   * Passphrase every generated secret ring is encrypted under before it is stored in the panel.
   */
  private static final char[] defaultPassphrase =
      decodeString(decodeChars("")).toCharArray();

  private final KeystorePanel keyManager;

  /**
   * Logger for this action
   */
  private final Logger logger;

  /**
   * Texts used by index: 0 selects RSA, 7 joins name and description, 10 is the provider, 11 and
   * 13 are the hex ElGamal generator and prime, 12 and 14 name the ElGamal and DSA key pair
   * generators, and the rest are titles, log and notification texts.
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
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
  };

  /**
   * Creates new <tt>GenerateKeyAction</tt> with the specified parent for dialog showing and the keyManager to store the created wrappers in.
   *
   * @param ke dialog parent
   * @param km to store views into
   */
  public GenerateKeyAction(EventContext ke, KeystorePanel km) {
    super(ke, strings[5], strings[4]);
    Assert.notNull(km);
    this.keyManager = km;
    this.logger = Logger.getLogger(strings[3]);
  }


  /**
   * ActionListener method that shows a dialog asking for the key generation parameters and generates the key until it succeeds or the user cancels.
   *
   * @param e fired
   */
  public void actionPerformed(ActionEvent e) {
    //show a dialog to ask for the key parameters.
    final KeyGenerationPanel keyGenerationPanel = new KeyGenerationPanel(context);
    // One dialog and panel are reused, so a failed attempt shows the same entries again.
    final StandardDialog keyGenDialog = new StandardDialog(null, new StringResource(context, strings[9]).toString(), keyGenerationPanel, context);
    do {
      //If the user cancels, we're done.
      if (!keyGenDialog.confirm()) {
        break;
      }
    } while (!generateAndStore(keyGenerationPanel.getName(),
        keyGenerationPanel.getDescription(),
        keyGenerationPanel.getAlgorithm(),
        keyGenerationPanel.getKeySize()));
  }


  /**
   * Returns true only once a ring is stored; false on a duplicate name or any exception, which
   * makes actionPerformed reopen the dialog.
   */
  private boolean generateAndStore(String givenName,
                                   String familyName,
                                   String algorithm,
                                   int keySize) {
    try {
      // A non-empty second value is appended after strings[7]; for "A" and an empty description
      // the user ID is just "A". A null second value throws here and is handled by the catch.
      String userName = familyName.length() > 0 ?
          givenName + strings[7] + familyName + "" :
          givenName;
      // An existing name shows a notification naming it, via showSuccess, and nothing is
      // generated.
      if (keyManager.hasKeyNamed(userName)) {
        showSuccess(userName);
        return false;
      }
      PGPSecretKeyRing pgpKeyRing = generateKeyRing(algorithm, keySize, userName);
      keyManager.addSecretKey(userName, pgpKeyRing);
      return true;
    } catch (Exception e) {
      // Any failure, including provider or key generation errors, is logged and its message shown
      // to the user.
      logger.log(Level.WARNING, strings[8], e);
      final Notification notification = new Notification(context, strings[2], strings[6]);
      notification.show(e.getMessage());
      return false;
    }
  }


  private PGPSecretKeyRing generateKeyRing(String algorithm, int keySize, String userName) throws Exception {
    // Only strings[0], compared ignoring case, selects RSA; every other algorithm value takes the
    // DSA and ElGamal path.
    return algorithm.equalsIgnoreCase(strings[0]) ?
        generateRsaKeyRing(keySize, userName) :
        generateElGamalKeyRing(keySize, userName);
  }


  /**
   * The master and subkey share the requested size and one creation time, and
   * DEFAULT_CERTIFICATION is used for the self-signature.
   */
  private PGPSecretKeyRing generateRsaKeyRing(int keySize, String userName) throws Exception {
    Date now = new Date();

    //Master signature key
    PGPKeyPair keyPair = new PGPKeyPair(
        PublicKeyAlgorithmTags.RSA_SIGN,
        generateKeyPair(strings[0], null, keySize),
        now, strings[10]);

    SecureRandom secureRandom = new SecureRandom();

    // The true argument asks the library to protect each secret key with a SHA-1 check instead of
    // a simple checksum; both subpacket vectors are left empty.
    PGPKeyRingGenerator keyRingGenerator =
        new PGPKeyRingGenerator(PGPSignature.DEFAULT_CERTIFICATION,
            keyPair,
            userName,
            SymmetricKeyAlgorithmTags.BLOWFISH,
            defaultPassphrase,
            true,
            null,
            null,
            secureRandom,
            strings[10]);
    //Sub key encryption key
    keyPair = new PGPKeyPair(
        PublicKeyAlgorithmTags.RSA_ENCRYPT,
        generateKeyPair(strings[0], null, keySize),
        now, strings[10]);
    // The subkey is bound to the master key and encrypted under the same passphrase before the
    // secret ring is produced.
    keyRingGenerator.addSubKey(keyPair);
    return keyRingGenerator.generateSecretKeyRing();
  }


  /**
   * keySize applies only to the DSA master key; the ElGamal subkey size comes from the fixed group
   * in createElGamalSubKey. This path certifies with POSITIVE_CERTIFICATION rather than
   * DEFAULT_CERTIFICATION.
   */
  private PGPSecretKeyRing generateElGamalKeyRing(int keySize, String userName) throws Exception {
    Date now = new Date();

    PGPKeyPair keyPair = new PGPKeyPair(
        PublicKeyAlgorithmTags.DSA,
        generateKeyPair(strings[14], null, keySize),
        now, strings[10]);


    SecureRandom secureRandom = new SecureRandom();

    PGPKeyRingGenerator keyRingGenerator =
        new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, keyPair,
            userName, SymmetricKeyAlgorithmTags.BLOWFISH, defaultPassphrase,
            true, null, null, secureRandom, strings[10]);
    keyRingGenerator.addSubKey(createElGamalSubKey(now, strings[10]));

    return keyRingGenerator.generateSecretKeyRing();
  }

  //create an ElGammal encryption key.

  private PGPKeyPair createElGamalSubKey(Date date, String provider) throws Exception {
    // Both numbers are parsed as base 16; text that is not hex throws NumberFormatException, which
    // reaches the catch in generateAndStore.
    BigInteger g = new BigInteger(strings[11], 16);
    BigInteger p = new BigInteger(strings[13], 16);
    ElGamalParameterSpec elParams = new ElGamalParameterSpec(p, g);
    // A key size of 0 makes generateKeyPair rely on the ElGamal parameters alone.
    return new PGPKeyPair(PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT,
        generateKeyPair(strings[12], elParams, 0),
        date, provider);
  }


  /**
   * Parameters are applied first, then the size if it is not zero; if both were given, the later
   * size initialization would replace the parameters. The RSA and DSA callers pass null and a
   * size, the ElGamal caller passes parameters and 0.
   */
  private KeyPair generateKeyPair(String generatorTag, AlgorithmParameterSpec params,
                                  int keySize) throws Exception {
    final KeyPairGenerator generator = KeyPairGenerator.getInstance(generatorTag, strings[10]);
    if (params != null) {
      generator.initialize(params);
    }
    if (keySize != 0) {
      generator.initialize(keySize);
    }
    return generator.generateKeyPair();
  }


  /**
   * Shows a notification with the given text; generateAndStore passes the clashing user name.
   */
  private void showSuccess(String fileName) {
    final Notification notification = new Notification(context, strings[2], strings[1]);
    notification.show(fileName);
  }


  /**
   * A one-character input has that character XORed with a fixed constant; other lengths are
   * returned unchanged.
   */
  private static char[] decodeChars(String encrypted) {
    char[] chars = encrypted.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6d;
    }
    return chars;
  }


  /**
   * XORs each character in place with a five-entry table chosen by i % 5 and returns the interned
   * string.
   */
  private static String decodeString(char[] encrypted) {
    for (int i = 0, len = encrypted.length; i < len; i++) {
      encrypted[i] ^= new int[]{75, 102, 6, 73, 109}[i % 5];
    }
    return new String(encrypted).intern();
  }

}
