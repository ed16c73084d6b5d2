/*
 * Wraps another DataSource so bytes written are encrypted and bytes read are decrypted, using
 * javax.crypto cipher streams around the base streams. Each call to getInputStream or
 * getOutputStream builds a new Cipher from the stored algorithm, key, IV and provider, so returned
 * streams never share cipher state. The static helpers take the algorithm name from table entry 0
 * and accept either a raw key and IV or a password to derive them from. The two nested factories
 * apply those helpers to every source a base factory creates. Permission checks are passed through
 * to the base unchanged.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.CipherTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * A DataSource, for which reads and writes are enciphered on-the-fly.
 */

public class EncipheredSource implements DataSource {

    /**
     * Requires exactly 16 key bytes and 8 IV bytes, failing with table messages 2 and 1, and
     * passes null as the provider. The arrays are stored by reference, so later changes by the
     * caller change the cipher key.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, byte[] key, byte[] iv) {
        Assert.areEqual(16L, key.length, strings[2]);
        Assert.areEqual(8L, iv.length, strings[1]);
        return new EncipheredSource(base, strings[0], key, iv, null);
    }

    /**
     * Asks CipherTools.password2Key for 16 and then 8 bytes from the same password characters,
     * then goes through the byte-array overload so its length checks still run.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, String key) {
        char[] chars = key.toCharArray();
        try {
            return createBlowfishSource(base, CipherTools.password2Key(chars, 16),
                                        CipherTools.password2Key(chars, 8));
        }
        catch (CipherTools.CreationException e) {
            // Derivation failure is rethrown unchecked, so both this method and
            // PasswordFactory.create surface it as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private final byte[] key;
    private final byte[] iv;
    private final String algorithm;
    private final DataSource base;
    private final String provider;

    /**
     * Provider may be null. Base, key and iv must not be null, and algorithm must pass
     * isValidString. Unlike the static helpers, no length checks are made here.
     */
    public EncipheredSource(DataSource base, String algorithm, byte[] key, byte[] iv, String provider) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(iv);
        this.iv = iv;
        this.provider = provider;
    }

    @Override
    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return base.readAllowed();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The decipher is built fresh per call, so each returned stream decrypts from the start
        // with the same key and IV.
        return new CipherInputStream(base.getInputStream(), createDecipher());
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // CipherOutputStream emits the final block only on close, so the returned stream must be
        // closed for the written data to be complete.
        return new CipherOutputStream(base.getOutputStream(), createEncipher());
    }

    @Override
    public String toString() {
        int count = FileSource.toStringCount;
        // Places base, the quoted algorithm and the quoted provider between table entries 5, 4 and
        // 3.
        String s = strings[5] + base + strings[4] + algorithm + '\'' + strings[3] + provider + '\'' + "";
        if (AbstractEvent.toStringCount != 0) {
            count++;
            FileSource.toStringCount = count;
        }
        return s;
    }

    /**
     * Turns a CipherTools failure into an IOException so getOutputStream keeps the DataSource
     * signature.
     */
    private Cipher createEncipher() throws IOException {
        try {
            return CipherTools.createEncipher(algorithm, key, iv, provider);
        }
        catch (CipherTools.CreationException e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Same IOException conversion, for the decrypting direction used by getInputStream.
     */
    private Cipher createDecipher() throws IOException {
        try {
            return CipherTools.createDecipher(algorithm, key, iv, provider);
        }
        catch (CipherTools.CreationException e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Applies one fixed key and IV to every source the base factory creates. The 16- and 8-byte
     * length checks run on each create call, not in this constructor.
     */
    public static class KeyedFactory implements DataSourceFactory<String> {

        private final byte[] iv;
        private final byte[] key;
        private final DataSourceFactory<String> base;

        public KeyedFactory(DataSourceFactory<String> base, byte[] key, byte[] iv) {
            Assert.notNull(base);
            this.base = base;
            Assert.notNull(key);
            this.key = key;
            Assert.notNull(iv);
            this.iv = iv;
        }

        @Override
        public DataSource create(String param) throws CreationException {
            // A base-factory failure passes through as its CreationException; wrong key or IV
            // lengths surface from the Assert in createBlowfishSource.
            return createBlowfishSource(base.create(param), key, iv);
        }

        /**
         * Does not dispose the base factory.
         */
        @Override
        public void dispose() {
        }
    }

    /**
     * Like KeyedFactory, except the key and IV are derived from the password again on every create
     * call.
     */
    public static class PasswordFactory implements DataSourceFactory<String> {

        private final String password;
        private final DataSourceFactory<String> base;

        public PasswordFactory(DataSourceFactory<String> base, String password) {
            Assert.notNull(base);
            this.base = base;
            Assert.notNull(password);
            this.password = password;
        }

        @Override
        public DataSource create(String param) throws CreationException {
            // A password-derivation failure reaches the caller as a RuntimeException, not a
            // CreationException.
            return createBlowfishSource(base.create(param), password);
        }

        @Override
        public void dispose() {
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Six entries: 0 is the algorithm name, 1 and 2 are the IV and key length messages, and 3 to 5
     * frame toString.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};
}
