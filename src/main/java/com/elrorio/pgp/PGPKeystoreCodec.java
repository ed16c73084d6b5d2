/*
 * Serializes a PgpKeystore to a stream and back as two sections, public key rings first and secret
 * key rings second. Each section is a 32-bit count followed by one pair of length-delimited blocks
 * per entry: the alias bytes, then the encoded key ring. read consumes the sections in the same
 * order write produced them, because nothing in the stream marks where one section ends or which
 * kind of ring a block holds. A failure in either direction reaches the caller as an IOException
 * built by IOTools.ioException.
 */
package com.elrorio.pgp;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;
import com.elrorio.util.serialization.codecs.ArbitraryLengthDataCodec;
import com.elrorio.util.serialization.codecs.Int32Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPKeystoreCodec implements DataCodec<PgpKeystore> {

  /**
   * Character set name used both to turn aliases into bytes when writing and to rebuild them when
   * reading, so an alias round-trips only because both directions share this one value.
   */
  private static final String CHARSET = decodeString(prepareChars(""));

  /**
   * Writes public rings before secret rings and returns the codec itself; the order must stay in
   * step with read, which expects exactly this layout.
   */
  public DataWriter<PgpKeystore> write(PgpKeystore pgpKeystore, OutputStream outputStream) throws IOException {
    try {
      writePublicKeys(pgpKeystore, outputStream);
      writeSecretKeys(pgpKeystore, outputStream);
      return this;
    } catch (Exception e) {
      // Funnels checked and unchecked failures into IOException, so callers going through the
      // DataCodec interface handle only that one type.
      throw IOTools.ioException(e);
    }
  }

  public PgpKeystore read(InputStream inputStream) throws IOException {
    try {
      Map<String, PGPPublicKeyRing> publicKeys = readPublicKeys(inputStream);
      Map<String, PGPSecretKeyRing> secretKeys = readSecretKeys(inputStream);
      return new PgpKeystore(publicKeys, secretKeys);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
  }

  private void writePublicKeys(PgpKeystore pgpKeystore, OutputStream outputStream) throws Exception {
    int guard = PgpKeystore.guardCounter;
    String[] aliases = pgpKeystore.getPublicAliases();
    // The count goes first so the reader knows how many alias/ring pairs follow; for example, two
    // aliases produce the count 2 and then four length-delimited blocks.
    new Int32Codec().write(aliases.length, outputStream);
    ArbitraryLengthDataCodec codec = new ArbitraryLengthDataCodec();
    for (String alias : aliases) {
      codec.write(alias.getBytes(CHARSET), outputStream);
      // Every alias here comes from getPublicAliases, so findPublicKey finds the stored public
      // ring directly rather than deriving one from a secret ring.
      codec.write(pgpKeystore.findPublicKey(alias).getEncoded(), outputStream);
      if (guard != 0) {
        break;
      }
    }
  }

  private void writeSecretKeys(PgpKeystore pgpKeystore, OutputStream outputStream) throws Exception {
    int guard = PgpKeystore.guardCounter;
    String[] aliases = pgpKeystore.getSecretAliases();
    new Int32Codec().write(aliases.length, outputStream);
    ArbitraryLengthDataCodec codec = new ArbitraryLengthDataCodec();
    for (String alias : aliases) {
      codec.write(alias.getBytes(CHARSET), outputStream);
      // Aliases come from getSecretAliases, so each lookup returns the stored secret ring, whose
      // full encoding is written as one block.
      codec.write(pgpKeystore.findSecretKey(alias).getEncoded(), outputStream);
      if (guard != 0) {
        break;
      }
    }
  }

  private Map<String, PGPPublicKeyRing> readPublicKeys(InputStream inputStream) throws Exception {
    int guard = PgpKeystore.guardCounter;
    // A count of zero yields an empty map; otherwise each iteration reads an alias block and then
    // a ring block, mirroring writePublicKeys.
    int keyNum = new Int32Codec().read(inputStream);
    Map<String, PGPPublicKeyRing> keys = CollectionTools.newMap();
    ArbitraryLengthDataCodec codec = new ArbitraryLengthDataCodec();
    for (int i = 0; i < keyNum; i++) {
      String alias = new String(codec.read(inputStream), CHARSET);
      PGPPublicKeyRing key = new PGPPublicKeyRing(codec.read(inputStream));
      // If the stream carries the same alias twice, put keeps the ring read later.
      keys.put(alias, key);
      if (guard != 0) {
        break;
      }
    }
    return keys;
  }

  private Map<String, PGPSecretKeyRing> readSecretKeys(InputStream inputStream) throws Exception {
    int guard = PgpKeystore.guardCounter;
    int keyNum = new Int32Codec().read(inputStream);
    Map<String, PGPSecretKeyRing> keys = CollectionTools.newMap();
    ArbitraryLengthDataCodec codec = new ArbitraryLengthDataCodec();
    for (int i = 0; i < keyNum; i++) {
      String alias = new String(codec.read(inputStream), CHARSET);
      // Parses the block as a complete secret key ring; bytes that are not a valid ring raise an
      // exception that read rewraps as an IOException.
      PGPSecretKeyRing key = new PGPSecretKeyRing(codec.read(inputStream));
      keys.put(alias, key);
      if (guard != 0) {
        break;
      }
    }
    return keys;
  }

  // First step of decoding an obfuscated string constant.
  private static char[] prepareChars(String source) {
    char[] chars = source.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 113;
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
          key = 83;
          break;
        case 1:
          key = 110;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 15;
          break;
        default:
          key = 113;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

}
