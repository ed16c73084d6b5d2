/*
 * Holds a named byte blob with string properties and the name of the algorithm that produced it.
 * isEncrypted compares that algorithm, ignoring case, with DEFAULT_ALGORITHM. encrypt and decrypt
 * leave this object unchanged: they run a cipher from the CipherRegistry over the data and return
 * a new context, and decrypt records DEFAULT_ALGORITHM as the result's algorithm. The constructor
 * copies the map and the array, and getData returns a clone, so callers cannot change the stored
 * state.
 */
package com.elrorio.inet;

import com.elrorio.inet.CipherFactory.CipherRegistry;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CryptoContext {
    public static final String DEFAULT_ALGORITHM = decodeString(toKeyChars(""));

    private final String name;

    private final String algorithm;

    private final Map properties;

    private final byte[] data;

    public CryptoContext(String name, String algorithm, Map properties, byte[] data) {
        Assert.notNull(name);
        Assert.notNull(algorithm);
        Assert.notNull(properties);
        Assert.notNull(data);

        this.name = name;
        this.algorithm = algorithm;
        // The map and the array are copied, so later changes the caller makes to its own objects
        // do not reach this context.
        this.properties = new HashMap(properties);
        this.data = (byte[]) data.clone();
    }

    public String getName() {
        return name;
    }

    public boolean isEncrypted() {
        return !algorithm.equalsIgnoreCase(DEFAULT_ALGORITHM);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Values are cast to String, so a non-String value in the source map causes a
     * ClassCastException here; an unknown name gives null.
     */
    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    public Iterator propertyNames() {
        return properties.keySet().iterator();
    }

    public byte[] getData() {
        // Returns a fresh clone on every call, so the stored bytes cannot be altered through the
        // result.
        return (byte[]) data.clone();
    }

    public CryptoContext decrypt(CipherRegistry provider, KeyProvider params) throws CryptoException {
        Assert.notNull(provider);
        Assert.notNull(params);

        // Data whose algorithm already matches DEFAULT_ALGORITHM is returned as is, and no cipher
        // is created.
        if (!isEncrypted()) {
            return this;
        }

        try {
            // The algorithm recorded in this context selects the decrypt cipher; doFinal processes
            // the whole buffer in one pass.
            byte[] decrypted = provider.createDecryptCipher(algorithm, params).doFinal(data);

            return new CryptoContext(name, DEFAULT_ALGORITHM, properties, decrypted);
        } catch (Exception e) {
            // Every failure, including cipher lookup and padding errors, is rethrown carrying only
            // its message, so the original exception type is not passed on.
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Encrypts whatever isEncrypted says, so calling this on data that is already encrypted puts a
     * second cipher over the first, and the result records only the new algorithm.
     */
    public CryptoContext encrypt(String algorithm, CipherRegistry provider, KeyProvider params) throws CryptoException {
        Assert.isValidString(algorithm);
        Assert.notNull(provider);
        Assert.notNull(params);

        try {
            byte[] encrypted = provider.createEncryptCipher(algorithm, params).doFinal(data);

            return new CryptoContext(name, algorithm, properties, encrypted);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append(name);
        buffer.append(strings[1]);
        // The result is the name, a separator, then one of two suffixes chosen by isEncrypted.
        buffer.append(isEncrypted() ? strings[2] : strings[0]);

        return buffer.toString();
    }

    /**
     * Only a one-char input has its char XORed with 75; any other input is returned unchanged.
     */
    private static char[] toKeyChars(String s) {
        char id[] = s.toCharArray();
        int len = id.length;
        if (len == 1) {
            id[0] ^= 75;
        }
        return id;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decodeString(char key[]) {
        // Each char is XORed with a key picked by its index modulo 5; e.g. index 6 gives 6 % 5 = 1
        // and takes the case-1 key.
        int len = key.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 4; // '\004'
                    break;
                case 1:
                    key[i] ^= 18; // '\022'
                    break;
                case 2:
                    key[i] ^= 71; // 'G'
                    break;
                case 3:
                    key[i] ^= 3; // '\003'
                    break;
                default:
                    key[i] ^= 75; // 'K'
                    break;
            }
        }
        return new String(key).intern();
    }

    /**
     * Filled once in the static initializer below and afterwards only read, by toString.
     */
    private static final String[] strings = new String[3];
    static {
        strings[0] = decodeString(toKeyChars(""));
        strings[1] = decodeString(toKeyChars(""));
        strings[2] = decodeString(toKeyChars(""));
    }
}
