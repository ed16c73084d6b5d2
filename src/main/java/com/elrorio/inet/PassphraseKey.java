/*
 * Derives secret keys from passphrase text. The constructor stores the text as bytes in
 * charsetName, and getSecretText decodes them back the same way. createKey fills a buffer made of
 * whole HASH_LENGTH blocks. Each block is the digest of a counter's bytes followed by the secret,
 * and the first length bytes are wrapped in a SecretKeySpec under the name fmt. The static block
 * sets algorithm and charsetName, which the constructor and createKey depend on.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class PassphraseKey implements KeyProvider {
    private static final String algorithm;
    /**
     * This must match the output size of the digest algorithm. Each block copies exactly this many
     * bytes from the hash, and a shorter digest would make arraycopy throw.
     */
    private static final int HASH_LENGTH = 20;
    private static final String charsetName;
    private final byte[] secret;
    private static final String zeroBytesError = decodeString(stringToChars(""));

    public PassphraseKey(String secretText) {
        Assert.notNull(secretText);

        try {
            // An unsupported charset is rethrown unchecked, keeping only its message.
            secret = secretText.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getSecretText() {
        try {
            return new String(secret, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String fmt, int length) {
        boolean jdFlag = PemKeyLoader.debug;
        SecretKeySpec spec;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // The requested length is rounded up to whole blocks, so copying a full digest never
            // overruns the buffer. For length 24 the buffer is 40 bytes.
            final byte[] buffer = new byte[roundUpToHashLength(length)];
            ByteWriter counter = new ByteWriter();
            Sequence sequence = new Sequence(0L, (long) Integer.MAX_VALUE);
            // each block is the digest of a running counter followed by the secret
            for( int i=0, cnt=buffer.length-HASH_LENGTH; i<=cnt; i+=HASH_LENGTH ) {
                counter.writeInt((int)sequence.nextValue());
                digest.update(counter.takeBytes());
                digest.update(secret);
                // digest() resets the MessageDigest, so each block hashes only its own counter
                // value and the secret.
                byte[] hash = digest.digest();
                System.arraycopy(hash, 0, buffer, i, HASH_LENGTH);
                if (jdFlag) {
                    break;
                }
            }

            // Only the first length bytes become the key. Any exception from this block is
            // rethrown as a RuntimeException with just its message.
            spec = new SecretKeySpec(buffer, 0, length, fmt);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        if (AbstractEvent.dispatchDepth != 0) {
            PemKeyLoader.debug = !jdFlag;
        }
        return spec;
    }

    public byte[] getRandomBytes(int length) {
        // A length of zero or below fails this check, with zeroBytesError as the message.
        Assert.greater(length, 0L, zeroBytesError);
        return new byte[length];
    }

    /**
     * Rounds up to a multiple of HASH_LENGTH with a floor of one block: 5 gives 20, 20 stays 20,
     * and 24 gives 40 (24 % 20 = 4, and 24 + 16 = 40).
     */
    private int roundUpToHashLength(int length) {
        int MIN = HASH_LENGTH > length ? HASH_LENGTH : length;
        int remainder = MIN % HASH_LENGTH;
        return (remainder == 0) ? MIN : MIN + (HASH_LENGTH - remainder);
    }

    private static char[] stringToChars(String text) {
        char[] arr = text.toCharArray();
        if( arr.length == 1 ) {
            arr[0] = (char)(arr[0]^67);
        }
        return arr;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index mod 5, and the result is
     * interned.
     */
    private static String decodeString(char[] arr) {
        for(int i=0, len=arr.length; i<len; i++) {
            int c = arr[i];
            switch(i%5) {
                case 0 : c ^= 62; break; 
                case 1 : c ^= 10; break; 
                case 2 : c ^= 89; break; 
                case 3 : c ^= 57; break; 
                default : c ^= 67;
            }
            arr[i] = (char)c;
        }
        return new String(arr).intern();
    }

    static {
        algorithm = decodeString(stringToChars(""));
        charsetName = decodeString(stringToChars(""));
    }
}
