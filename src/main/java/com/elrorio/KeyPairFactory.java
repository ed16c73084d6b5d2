/*
 * Generates RSA-style key pairs. It draws two distinct probable primes p and q of keySize bits and
 * multiplies them into the modulus n. It builds z from p and q, picks a probable-prime exponent e
 * sized from z, and takes the private exponent as the inverse of e modulo z through an extended
 * Euclidean routine. Each key is stored as a string that joins its exponent with n. main runs a
 * 1024-bit generation and an encrypt/decrypt round trip through RsaCodec.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.math.BigInteger;
import java.security.SecureRandom;

public class KeyPairFactory {

    /**
     * Certainty passed to the BigInteger prime constructor: each candidate is composite with
     * probability at most 2^-100.
     */
    private final int certainty = 100;
    /**
     * Bit length of each prime p and q; the default is 256, and main uses 1024.
     */
    private int keySize = 256;
    private static final String[] strings = { unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")) };

    public KeyPairFactory() {
    }

    public KeyPairFactory(int keySize) {
        this.keySize = keySize;
    }

    public KeyPair2 generateKeyPair() throws KeyFormatException {
        int breakFlag = Md5Digest.counter;
        BigInteger p = new BigInteger(keySize, this.certainty, new SecureRandom());
        BigInteger q;
        do {
            q = new BigInteger(keySize, this.certainty, new SecureRandom());
        } while (q.toString().equals(p.toString()));
        BigInteger n = p.multiply(q);
        BigInteger z = (p.subtract(new BigInteger(""))).multiply(
                q.subtract(new BigInteger("")));
        // e starts as a probable prime with half as many bits as z; the loop below steps it by a
        // fixed amount while z's remainder by e matches a fixed value.
        BigInteger e = new BigInteger(z.bitLength() / 2, this.certainty, new SecureRandom());
        while (z.remainder(e).toString().equals("")) {
            e = e.add(new BigInteger(""));
            System.out.print("");
            if (breakFlag != 0) {
                break;
            }
        }
        BigInteger d = e;
        // d is the same object as e; the private exponent is the inverse of e modulo z.
        BigInteger p_1 = modInverse(d, z);
        System.out.println("");
        // Each key string is its exponent, a fixed separator, then the modulus n in decimal.
        RsaPublicKey publicKey = new RsaPublicKey(e.toString() + "" + n);
        RsaKey privateKey = new RsaKey(p_1.toString() + "" + n);
        KeyPair2 keyPair = new KeyPair2(privateKey, publicKey);

        if (AbstractEvent.dispatchDepth != 0) {
            Md5Digest.counter = breakFlag + 1;
        }
        return keyPair;
    }

    // Extended Euclidean algorithm: inverse of a modulo m.
    private BigInteger modInverse(BigInteger a, BigInteger m) {
        BigInteger q, u3, v3, q1;
        int breakFlag = Md5Digest.counter;
        // Rotating three-slot buffer of Bezout coefficients indexed by iter modulo 3, so it keeps
        // only the two previous coefficients and the new one.
        BigInteger[] u = new BigInteger[3];
        int iter = 1;
        BigInteger modulus = m;
        BigInteger value = a;
        BigInteger t = null;
        u3 = new BigInteger("");
        v3 = new BigInteger("");
        u[0] = new BigInteger("");
        u[1] = new BigInteger("");
        do {
            // One Euclid step: (modulus, value) becomes (value, remainder), and the new
            // coefficient is the one from two steps back minus the quotient times the previous
            // one.
            q = modulus.divide(value);
            v3 = modulus.subtract(q.multiply(value));
            modulus = value;
            value = v3;
            t = u[(iter - 1) % 3].subtract(q.multiply(u[iter % 3]));
            q1 = t;
            u[(iter + 1) % 3] = q1;
            if (v3.equals(new BigInteger("")))
                break;
            // Wrapping 300 back to 1 keeps the modulo-3 sequence unbroken, since 301 % 3 and 1 % 3
            // are both 1, while iter stays small.
            if (iter == 300) {
                iter = 0;
            }
            ++iter;
        } while (breakFlag == 0);
        // Reads the coefficient written in the last step before the loop ended.
        q1 = u[(iter + 1) % 3];
        // A negative coefficient is moved up by a whole multiple of m; divide truncates toward
        // zero, so the multiple is based on the quotient q1 / m.
        if (q1.compareTo(new BigInteger("")) < 0) {
            q1 = q1.add(m.multiply((new BigInteger("")).subtract(q1.divide(m))));
        }
        return q1;
    }

    /**
     * Makes a 1024-bit pair, prints both serialized keys, encrypts strings[2] with the public key,
     * and decrypts it with the private key, printing each step; any exception is printed, not
     * rethrown.
     */
    public static void main(String[] args) {
        try {
            String str = strings[2];
            KeyPairFactory generator = new KeyPairFactory(1024);
            KeyPair2 keyPair = generator.generateKeyPair();
            System.out.println(strings[1]);

            RsaKey priKey = keyPair.getPrivateKey();
            RsaPublicKey pubKey = keyPair.getPublicKey();
            System.out.println(strings[3] + priKey.serialize());
            System.out.println(strings[0] + pubKey.serialize());

            RsaCodec codec = new RsaCodec();
            String cypherText = codec.encrypt(str, keyPair.getPublicKey());
            System.out.println(strings[4] + cypherText);

            String plainText = codec.decrypt(cypherText, keyPair.getPrivateKey());
            System.out.println(strings[5] + plainText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only one-character input by XORing that character; longer input comes back with its
     * characters unchanged.
     */
    private static char[] scramble(String a) {
        char[] b = a.toCharArray();
        if (b.length == 1) {
            b[0] ^= 22;
        }
        return b;
    }

    /**
     * XORs each character in place with one of five values picked by its index modulo 5, then
     * returns the interned string.
     */
    private static String unscramble(char[] data) {
        for (int i = 0; data.length > i; ++i) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 13;
                    break;
                case 1:
                    data[i] ^= 24;
                    break;
                case 2:
                    data[i] ^= 63;
                    break;
                case 3:
                    data[i] ^= 115;
                    break;
                default:
                    data[i] ^= 22;
                    break;
            }
        }
        return (new String(data)).intern();
    }


}
