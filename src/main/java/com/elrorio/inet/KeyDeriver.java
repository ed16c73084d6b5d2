/*
 * Derives fixed-length byte keys from a secret, a seed and a current key, with one tag character
 * for each of six key kinds. Each derivation hashes the secret, the seed, the tag byte and the
 * current key with one shared MessageDigest. When more bytes are wanted than one digest yields, it
 * stretches the result by repeated hashing. The derive methods are synchronized because they all
 * reset and reuse that same digest instance. currentKey starts as the seed and can be replaced
 * through setCurrentKey.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class KeyDeriver {

    private static final char         TAG_A      = 'A';

    private static final char         TAG_B      = 'B';

    private static final char         TAG_C      = 'C';

    private static final char         TAG_D      = 'D';

    private static final char         TAG_E      = 'E';

    private static final char         TAG_F      = 'F';

    private final byte[]              secret;

    private final byte[]              seed;

    private final MessageDigest       digest;

    /**
     * Volatile so that a key set by setCurrentKey is seen by later derivations on other threads;
     * it is the last input hashed in deriveKey.
     */
    private volatile byte[]           currentKey = null;

    /**
     * The arrays are kept by reference, not copied, so later changes the caller makes to them
     * change what is derived.
     */
    public KeyDeriver(byte[] secret, byte[] seed, MessageDigest digest) {
        this.secret = secret;
        this.seed = seed;
        this.digest = digest;
        this.currentKey = this.seed;
    }

    public void setCurrentKey(byte[] currentKey) {
        // Cloned so the caller can reuse its own array; a null argument throws
        // NullPointerException.
        this.currentKey = currentKey.clone();
    }

    public byte[] getSeed() {
        return seed.clone();
    }

    /**
     * Each of the six derive methods passes its own tag, so each hash covers a different tag byte
     * while the other inputs stay the same.
     */
    public synchronized byte[] deriveIvClientToServer(int length) throws InetIOException {
        return deriveKey(TAG_A, length);
    }

    public synchronized byte[] deriveIvServerToClient(int length) throws InetIOException {
        return deriveKey(TAG_B, length);
    }

    public synchronized byte[] deriveEncKeyClientToServer(int length) throws InetIOException {
        return deriveKey(TAG_C, length);
    }

    public synchronized byte[] deriveEncKeyServerToClient(int length) throws InetIOException {
        return deriveKey(TAG_D, length);
    }

    public synchronized byte[] deriveMacKeyClientToServer(int length) throws InetIOException {
        return deriveKey(TAG_E, length);
    }

    public synchronized byte[] deriveMacKeyServerToClient(int length) throws InetIOException {
        return deriveKey(TAG_F, length);
    }

    private byte[] deriveKey(char keyTypeTag, int length) throws InetIOException {
        digest.reset();
        digest.update(secret);
        digest.update(seed);
        // The tag char is narrowed to one byte; 'A' to 'F' all fit without loss.
        digest.update((byte) keyTypeTag);
        digest.update(currentKey);

        byte[] key = digest.digest();
        // A digest that is long enough is only truncated; e.g. a 20-byte hash with length 16 keeps
        // its first 16 bytes.
        if (key.length < length) {
            key = expand(key, length);
        }
        // A negative length throws NegativeArraySizeException here.
        byte[] copy = new byte[length];
        System.arraycopy(key, 0, copy, 0, copy.length);

        return copy;
    }

    private byte[] expand(byte[] key, int length) throws InetIOException {
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        try {
            tmp.write(key);
            // Each round hashes the secret, the seed and all bytes gathered so far, then appends
            // the result; e.g. with a 20-byte hash and length 48 the sizes run 20, 40, 60 and the
            // caller keeps the first 48. The tag and current key enter only through the first
            // digest.
            while (tmp.size() < length) {
                digest.reset();
                digest.update(secret);
                digest.update(seed);
                digest.update(tmp.toByteArray());
                tmp.write(digest.digest());
            }
        } catch (IOException e) {
            // ByteArrayOutputStream.write(byte[]) is declared to throw IOException, so it is
            // wrapped in the package's own exception type.
            throw new InetIOException(e);
        }

        return tmp.toByteArray();
    }
}
