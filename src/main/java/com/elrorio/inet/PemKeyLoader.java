/*
 * Abstract key-file parser. It turns the bytes into text and reads a fixed order of labelled
 * lines: algorithm, cipher, IV, a line count followed by that many base64 lines, a second count
 * and its lines, and a key-info line. If the resulting EncodedKey is encrypted, it is decrypted
 * with a key built from the passphrase and this loader's cipher registry. The subclass then turns
 * it into a KeyPairSpec. Format errors surface as IllegalArgumentException, and I/O or security
 * errors after parsing surface as CryptoException.
 */
package com.elrorio.inet;

import com.elrorio.inet.CipherFactory.CipherRegistry;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

public abstract class PemKeyLoader implements KeyPairParser {

    /**
     * Each prefix must start its line, in the order parseKeyBlob reads them.
     */
    private static final String algorithmPrefix = xorDecode(toXorChars(""));

    private static final String cipherPrefix = xorDecode(toXorChars(""));

    private static final String ivPrefix = xorDecode(toXorChars(""));

    private static final String lengthPrefix = xorDecode(toXorChars(""));

    private static final String secondLengthPrefix = xorDecode(toXorChars(""));

    private static final String keyInfoPrefix = xorDecode(toXorChars(""));

    private static final String emptyValue = "";

    /**
     * Charset used to turn the raw key bytes into text before the lines are read.
     */
    private static final String charsetName = xorDecode(toXorChars(""));

    private final Base64 base64 = new Base64();

    private final CipherRegistry cipherRegistry = new CipherRegistry();

    public static boolean debug;

    private static final String[] strings;

    static {
        String[] values = new String[5];
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        values[4] = xorDecode(toXorChars(""));
        strings = values;
    }

    protected PemKeyLoader() {
        // Each loader fills its own registry with one cipher entry, built from strings[0] and
        // strings[1], for decrypting encrypted keys.
        cipherRegistry.register(strings[0], strings[1], 32);
    }

    /**
     * Both arguments must be non-null, but the passphrase is only used when the key is encrypted.
     */
    public KeyPair parseKeyPair(byte[] keyData, String passphrase) throws CryptoException {
        Assert.notNull(keyData);
        Assert.notNull(passphrase);

        // Called outside the try, so a format error reaches the caller as IllegalArgumentException
        // rather than CryptoException.
        EncodedKey encryptedKey = parseKeyBlob(keyData);
        try {
            EncodedKey decryptedKey = encryptedKey;
            if (encryptedKey.isEncrypted()) {
                PassphraseKey passwordFactory = new PassphraseKey(passphrase);
                decryptedKey = encryptedKey.decrypt(cipherRegistry, passwordFactory);
            }
            // Subclasses see the key only after decryption, or as it was when it was not
            // encrypted.
            return parseKeyData(decryptedKey).generateKeyPair();
        }
        catch (IOException e) {
            throw new CryptoException(e.getMessage());
        }
        catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    protected abstract KeyPairSpec parseKeyData(EncodedKey encodedKey) throws IOException;

    protected abstract String getAlgorithmName();

    /**
     * Any exception here, including a failed assertion, a NumberFormatException from a count or a
     * missing line, is replaced by an IllegalArgumentException with message strings[4].
     */
    private EncodedKey parseKeyBlob(byte[] keyData) {
        try {
            BufferedReader reader = new BufferedReader(new StringReader(new String(keyData, charsetName)));

            String algorithmLine = reader.readLine();
            String algorithmName = readLabeledValue(algorithmPrefix, algorithmLine);
            // The algorithm must match the subclass's getAlgorithmName, ignoring case; otherwise
            // the assertion fails and parsing is aborted.
            Assert.isTrue(algorithmName.equalsIgnoreCase(getAlgorithmName()), strings[3]);

            String cipherLine = reader.readLine();
            String cipherName = readLabeledValue(cipherPrefix, cipherLine);
            String ivLine = reader.readLine();
            String iv = readLabeledValue(ivPrefix, ivLine);

            String firstPartLine = reader.readLine();
            // The value is a count of lines, not bytes: a value of 3 makes the next three lines be
            // joined and base64-decoded as one block.
            int firstPartLines = Integer.parseInt(readLabeledValue(lengthPrefix, firstPartLine));
            byte[] firstPart = base64.decode(readLines(reader, firstPartLines).toCharArray());

            String secondPartLine = reader.readLine();
            int secondPartLines = Integer.parseInt(readLabeledValue(secondLengthPrefix, secondPartLine));
            byte[] secondPart = base64.decode(readLines(reader, secondPartLines).toCharArray());

            String keyLine = reader.readLine();
            String keyInfo = readLabeledValue(keyInfoPrefix, keyLine);

            return new EncodedKey(algorithmName, cipherName, iv, firstPart, secondPart, keyInfo);
        }
        catch (Exception e) {
            throw new IllegalArgumentException(strings[4]);
        }
    }

    /**
     * A null line, for example at end of input, fails the first assertion, and a line without the
     * expected prefix fails the second. The value is the trimmed second element of the split.
     */
    private String readLabeledValue(String prefix, String line) {
        Assert.notNull(line);
        Assert.isTrue(line.startsWith(prefix), strings[4]);
        String[] parts = StringTools.split(line, emptyValue, false);
        return parts[1].trim();
    }

    /**
     * Joins the lines with no separator; a count of 0 gives an empty string. If the input ends
     * before enough lines have been read, it throws IOException with message strings[2].
     */
    private String readLines(BufferedReader reader, int lines) throws IOException {
        boolean debug = PemKeyLoader.debug;
        StringBuffer buffer = new StringBuffer();
        for (int l = 0; l < lines; l++) {
            String line = reader.readLine();
            if (line != null) {
                buffer.append(line);
                if (!debug) {
                    continue;
                }
            }
            throw new IOException(strings[2]);
        }
        return buffer.toString();
    }

    /**
     * Equality depends only on the runtime class, so any two loaders of the same subclass are
     * equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        return this.getClass().equals(other.getClass());
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character.
     */
    private static char[] toXorChars(String xorEncoded3) {
        char[] xorChars5 = xorEncoded3.toCharArray();
        if (xorChars5.length == 1) {
            xorChars5[0] ^= '}';
        }
        return xorChars5;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then interns the result.
     */
    private static String xorDecode(char[] xorChars) {
        char[] decoded = xorChars;
        int keyValue2;
        for (int i = 0, len = decoded.length; i < len; i++) {
            keyValue2 = 125;
            switch (i % 5) {
                case 0:
                    keyValue2 = 82;
                    break;
                case 1:
                    keyValue2 = 34;
                    break;
                case 2:
                    keyValue2 = 36;
                    break;
                case 3:
                    keyValue2 = 127;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ keyValue2);
        }
        return new String(decoded).intern();
    }
}
