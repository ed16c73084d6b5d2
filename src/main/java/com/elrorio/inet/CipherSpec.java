/*
 * Describes one symmetric cipher setting as a display name, a JCA transformation string and a key
 * size, and builds javax.crypto Cipher objects from it. The constructor checks its inputs and
 * takes the algorithm from the start of the transformation. createCipher returns a cipher that is
 * not yet initialised. initCipher asks a KeyProvider for a key of that algorithm and size, and for
 * random IV bytes as long as the cipher's block size, then initialises the cipher with them.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherSpec {
    private static final char SEPARATOR = '/';
    private final String name;
    private final String algorithm;
    private final String transformation;
    private final int keySize;
    private static final String strings = decryptString(toXorChars(""));

    /**
     * name and transformation must pass Assert.isValidString, and keySize must be greater than
     * zero; the third argument to Assert.greater is this class's message constant.
     */
    public CipherSpec(String name, String transformation, int keySize) {
        Assert.isValidString(name);
        Assert.isValidString(transformation);
        Assert.greater(keySize, 0L, strings);
        this.name = name;
        this.transformation = transformation;
        this.keySize = keySize;
        // 47 is the char code of '/', so this finds the first separator: "AES/CBC/PKCS5Padding"
        // gives the algorithm "AES", and a transformation with no '/' is used whole as the
        // algorithm.
        int n = this.transformation.indexOf(47);
        this.algorithm = n >= 0 ? this.transformation.substring(0, n) : this.transformation;
    }

    public String getName() {
        return this.name;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public String getTransformation() {
        return this.transformation;
    }

    public int getKeySize() {
        return this.keySize;
    }

    /**
     * The caller must call init on the returned Cipher before using it; initCipher does that step
     * itself.
     */
    public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(this.transformation);
    }

    /**
     * n is passed unchanged to Cipher.init as the operation mode, for example Cipher.ENCRYPT_MODE
     * or Cipher.DECRYPT_MODE.
     */
    public Cipher initCipher(KeyProvider keyProvider, int n) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        boolean bl = KeyPairSpec.flag;
        Cipher cipher = Cipher.getInstance(this.transformation);
        // The IV length follows getBlockSize, so a cipher with 16-byte blocks gets 16 random
        // bytes. The key is requested under the algorithm part of the transformation, so key and
        // cipher agree.
        cipher.init(n, keyProvider.createKey(this.algorithm, this.keySize), new IvParameterSpec(keyProvider.getRandomBytes(cipher.getBlockSize())));
        if (bl) {
            int n2 = AbstractEvent.dispatchDepth;
            ++n2;
            AbstractEvent.dispatchDepth = n2;
        }
        return cipher;
    }

    /**
     * Only a one-char input is changed, by XOR with this class's value; input of any other length
     * comes back as its plain chars.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 56);
        }
        return cArray;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] cArray) {
        // Overwrites the array it is given and then interns the result, so equal constants share
        // one String instance.
        int n = 0;
        int n2 = cArray.length;
        while (n2 > n) {
            cArray[n] = (char) (cArray[n] ^ (n % 5 != 0 ? (n % 5 != 1 ? (n % 5 != 2 ? (n % 5 != 3 ? 56 : 62) : 76) : 43) : 20));
            ++n;
        }
        return new String(cArray).intern();
    }
}
