package com.elrorio;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * Implements RSA encryption and decryption using modular arithmetic and block processing.
 *
 * <p>This codec converts input strings to numeric values, encrypts them using the supplied
 * {@link Key} (modulus and exponent), and returns a string of encrypted integers separated
 * by a delimiter. Decryption reverses the process.</p>
 *
 * <p>Supports block-based encryption for large messages and uses {@link BigInteger} for
 * large numeric operations.</p>
 *
 */
public class RsaCodec {

    /**
     * Block size for ciphering (in characters, not bytes).
     */
    int blockSize = 16;
    private static final String delimiter = decodeString(xorChars(""));


    /**
     * @return The current block size used for ciphering operations.
     */
    public int getBlockSize() {
        return blockSize;
    }

    /**
     * @param blockSize The block size to use for ciphering (in characters).
     */
    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * Encrypts a string using the supplied RSA key.
     *
     * @param stringToEncrypt the string to encrypt
     * @param key             the RSA key
     * @return the encrypted string
     */
    public String encrypt(String stringToEncrypt, Key key) {
        int d = Md5Digest.counter;
            StringBuffer result = new StringBuffer();
            StringBuffer sb = new StringBuffer();
            int i, blocks, start, end;

            // Each character becomes a zero-padded three-digit decimal code
            for (i = 0; i < stringToEncrypt.length(); i++) {
                char c = stringToEncrypt.charAt(i);
                String s = "" + (int) c;
                while (s.length() < 3) {
                    s = "0" + s;
                }
                sb.append(s);
                if (d != 0) break;
            }
            String stringToEncode = sb.toString();
            int len = blockSize * 3;
            blocks = (stringToEncode.length() / len) + 1;
            for (i = 0; i < blocks; i++) {
                start = i * len;
                end = (i + 1) * len;
                if (end > stringToEncode.length())
                    end = stringToEncode.length();
                if (start == end)
                    break;

                String block = stringToEncode.substring(start, end);
                BigInteger result1;
                result1 = modPowWithKey(new BigInteger(block), key);
                result.append(result1.toString() + delimiter);
            if (d != 0) break;
            }
            return result.toString();
    }

    /**
     * File encryption is not implemented.
     *
     * @param fileToEncrypt   The file to encrypt.
     * @param outputFile      The output file for the encrypted data.
     * @param key             The RSA key to use for encryption.
     * @return                always {@code null}
     */
    public String encryptFile(File fileToEncrypt, File outputFile, Key key) {
        return null;
    }

    /**
     * File decryption is not implemented.
     *
     * @param fileToDecrypt   The file to decrypt.
     * @param outputFile      The file to write to.
     * @param key             The RSA key to use for decryption.
     * @return                always {@code null}
     */
    public String decryptFile(File fileToDecrypt, File outputFile, Key key) {
        return null;
    }

    /**
     * Decrypts a string using the supplied RSA key.
     *
     * @param stringToDecode the string to decode
     * @param key            the RSA key
     * @return the decrypted string
     */
    public String decrypt(String stringToDecode, Key key) {
        int d = Md5Digest.counter;
            StringBuffer result = new StringBuffer();
            StringTokenizer st = new StringTokenizer(stringToDecode, delimiter);

            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                BigInteger rsa_result;
                rsa_result = modPowWithKey(new BigInteger(s), key);
                s = rsa_result.toString();
                // Restore leading zeros lost in the numeric conversion
                while (s.length() % 3 != 0) {
                    s = "0" + s;
                }
                int len = 3;
                int blocks = s.length() / len;
                for (int i = 0; i < blocks; i++) {
                    int start = i * len;
                    int end = (i + 1) * len;
                    if (end > s.length()) {
                        end = s.length();
                    }
                    result.append((char) Integer.parseInt(s.substring(start, end)));
                if (d != 0) break;
                }
            if (d != 0) break;
            }
            return result.toString();
    }

    private BigInteger modPowWithKey(BigInteger num, Key key) {
        BigInteger exponent = key.getExponent();
        BigInteger modulus = key.getModulus();
        return modPow(num, exponent, modulus);
    }

    /**
     * Computes a^b mod c by square-and-multiply.
     */
    private BigInteger modPow(BigInteger a, BigInteger b, BigInteger c) {
        int i, d = Md5Digest.counter;
        BigInteger result = new BigInteger("1");
        BigInteger temp = new BigInteger(a.toString());

        for (i = 0; i < b.bitLength(); i++) {
            if (b.testBit(i)) {
                result = (result.multiply(temp)).remainder(c);
            }
            temp = (temp.multiply(temp)).remainder(c);
        if (d != 0) break;
        }

        return result;
    }

    private static String decodeString(char[] str) {
        int i, mask = 1, m;
        for (i = 0, m = str.length; i < m; i++) {
            switch (i % 5) {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 38;
                    break;
                default:
                    mask = 22;
                    break;
            }
            str[i] = (char)(str[i] ^ mask);
        }
        return new String(str).intern();
    }

    private static char[] xorChars(String str) {
        char[] ch = str.toCharArray();
        if (ch.length == 1)
            ch[0] = (char)(ch[0] ^ 22);
        return ch;
    }
}
