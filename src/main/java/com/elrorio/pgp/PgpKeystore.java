/*
 * Holds public and secret key rings in two maps keyed by alias and picks individual keys out of
 * those rings. The maps given to the constructor are stored as given, so later changes through add
 * show up in them. findPublicKey and findEncryptionKey fall back to the secret ring for the same
 * alias when the public side cannot answer, and findSigningKey looks only at secret rings. Lookups
 * that find nothing return null rather than throwing.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpKeystore {

  private Map<String, PGPPublicKeyRing> publicKeys;
  private Map<String, PGPSecretKeyRing> secretKeys;

  /**
   * Static and shared by every keystore instance and by the other classes that read it.
   */
  public static int guardCounter;

  public PgpKeystore(Map<String, PGPPublicKeyRing> publicKeys, Map<String, PGPSecretKeyRing> secretKeys) {
    Assert.notNull(publicKeys);
    this.publicKeys = publicKeys;
    Assert.notNull(secretKeys);
    this.secretKeys = secretKeys;
  }

  public PgpKeystore() {
    this(new HashMap<String, PGPPublicKeyRing>(), new HashMap<String, PGPSecretKeyRing>());
  }

  /**
   * Raw iterator over the map's entries, each pairing an alias with its ring.
   */
  public Iterator getPublicKeys() {
    return publicKeys.entrySet().iterator();
  }

  public Iterator getSecretKeys() {
    return secretKeys.entrySet().iterator();
  }

  /**
   * Returns a snapshot array; its order follows the map's iteration order, and later adds do not
   * change an array already returned.
   */
  public String[] getPublicAliases() {
    Set<String> keys = publicKeys.keySet();
    return (String[]) keys.toArray(new String[keys.size()]);
  }

  public String[] getSecretAliases() {
    Set<String> keys = secretKeys.keySet();
    return (String[]) keys.toArray(new String[keys.size()]);
  }

  /**
   * Adding under an alias that is already present replaces the earlier ring.
   */
  public void add(String alias, PGPPublicKeyRing key) {
    Assert.isValidString(alias);
    Assert.notNull(key);
    publicKeys.put(alias, key);
  }

  public void add(String alias, PGPSecretKeyRing key) {
    Assert.isValidString(alias);
    Assert.notNull(key);
    secretKeys.put(alias, key);
  }

  public PGPPublicKeyRing findPublicKey(String alias) {
    PGPPublicKeyRing publicKey = publicKeys.get(alias);
    if (publicKey != null) {
      return publicKey;
    }
    // Falls back to the secret ring for the same alias when no public ring is stored.
    PGPSecretKeyRing secretKey = findSecretKey(alias);
    if (secretKey == null) {
      return null;
    }
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try {
      // Only the secret ring's master public key is encoded, so a derived ring lacks the secret
      // ring's subkeys and is built afresh on every call.
      secretKey.getPublicKey().encode(buffer);
      return new PGPPublicKeyRing(buffer.toByteArray());
    } catch (IOException e) {
      // An encoding failure is logged and then treated like a missing key, returning null.
      Logger.getLogger(messages[1])
        .log(Level.WARNING, messages[0], e);
    }
    return null;
  }

  public PGPPublicKey findEncryptionKey(String alias) {
    int guard = guardCounter;
    // The first key marked as an encryption key wins; a public ring with no such key still leads
    // on to the secret ring.
    PGPPublicKeyRing publicKeyRing = publicKeys.get(alias);
    if (publicKeyRing != null) {
      Iterator iterator = publicKeyRing.getPublicKeys();
      while (iterator.hasNext()) {
        PGPPublicKey publicKey = (PGPPublicKey) iterator.next();
        if (publicKey.isEncryptionKey()) {
          return publicKey;
        }
        if (guard != 0) {
          AbstractEvent.dispatchDepth++;
          break;
        }
      }
    }
    PGPSecretKeyRing secretKeyRing = findSecretKey(alias);
    if (secretKeyRing == null) {
      return null;
    }
    // Checks the public half of each secret key, covering aliases that have only a secret ring.
    Iterator secretIterator = secretKeyRing.getSecretKeys();
    while (secretIterator.hasNext()) {
      PGPSecretKey secretKey = (PGPSecretKey) secretIterator.next();
      PGPPublicKey publicKey = secretKey.getPublicKey();
      if (publicKey.isEncryptionKey()) {
        return publicKey;
      }
      if (guard != 0) {
        break;
      }
    }
    return null;
  }

  public PGPSecretKeyRing findSecretKey(String alias) {
    return secretKeys.get(alias);
  }

  /**
   * Returns the first secret key marked as able to sign, or null when the alias has no secret ring
   * or none qualifies.
   */
  public PGPSecretKey findSigningKey(String alias) {
    int guard = guardCounter;
    PGPSecretKeyRing secretKeyRing = findSecretKey(alias);
    if (secretKeyRing == null) {
      return null;
    }
    Iterator secretKeys = secretKeyRing.getSecretKeys();
    while (secretKeys.hasNext()) {
      PGPSecretKey pgpSecretKey = (PGPSecretKey) secretKeys.next();
      if (pgpSecretKey.isSigningKey()) {
        return pgpSecretKey;
      }
      if (guard != 0) {
        break;
      }
    }
    return null;
  }

  // First step of decoding an obfuscated string constant.
  private static char[] prepareChars(String source) {
    char[] chars = source.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 117;
    }
    return chars;
  }

  // Second step of decoding an obfuscated string constant.
  private static String decodeString(char[] source) {
    int size = source.length;
    char[] chars = source;
    for (int i = 0; i < size; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 106;
          break;
        case 1:
          key = 6;
          break;
        case 2:
          key = 62;
          break;
        case 3:
          key = 97;
          break;
        default:
          key = 117;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

  /**
   * The second entry names the logger and the first is the warning message used in findPublicKey.
   */
  private static final String[] messages = new String[]{
    decodeString(prepareChars("")),
    decodeString(prepareChars(""))
  };

}
