/*
 * Holds a message of eleven byte arrays, a flag and a timestamp, and sends it to a
 * MessageHandler2. The constructor that takes string arrays packs each of its ten arrays with
 * TokenList.encodeTokens and adds sixteen fresh SecureRandom bytes as the key. Each *Strings
 * getter unpacks one stored array with TokenList.splitTokens. getParametersString shows every
 * packed array except the key through TokenList.decodeBytes, together with the count from
 * CountedMessage, the flag and the timestamp.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

public final class EncryptedConfig extends CountedMessage {
    /**
     * Equals the 16 bytes that generateRandomBytes fills, which it sets directly rather than
     * reading from this constant.
     */
    public static final int KEY_SIZE = 16;
    private final byte[] key;
    private final byte[] iv;
    private final byte[] salt;
    private final byte[] nonce;
    private final byte[] digest;
    private final byte[] hash;
    private final byte[] padding;
    private final byte[] paddingBytes;
    private final byte[] mac;
    private final byte[] macBytes;
    private final byte[] counter;
    private final boolean enabled;
    private final long timestamp;
    private static final String[] strings = new String[]{
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    /**
     * Makes a new SecureRandom on each call and returns 16 random bytes; the string-array
     * constructor uses them as the key.
     */
    private static byte[] generateRandomBytes() {
        byte[] byArray = new byte[16];
        new SecureRandom().nextBytes(byArray);
        return byArray;
    }

    /**
     * Every array must be non-null. The arguments go, in order, into key, iv, salt, nonce, digest,
     * hash, padding, paddingBytes, mac, macBytes and counter. None of them is copied, so the
     * getters return the caller's own arrays.
     */
    public EncryptedConfig(ServiceContext serviceContext, byte[] byArray, byte[] byArray2, byte[] byArray3, byte[] byArray4, byte[] byArray5, byte[] byArray6, byte[] byArray7, byte[] byArray8, byte[] byArray9, byte[] byArray10, byte[] byArray11, boolean bl, long l) {
        super(serviceContext);
        Assert.notNull(byArray);
        this.key = byArray;
        Assert.notNull(byArray2);
        this.iv = byArray2;
        Assert.notNull(byArray3);
        this.salt = byArray3;
        Assert.notNull(byArray4);
        this.nonce = byArray4;
        Assert.notNull(byArray5);
        this.digest = byArray5;
        Assert.notNull(byArray6);
        this.hash = byArray6;
        Assert.notNull(byArray7);
        this.padding = byArray7;
        Assert.notNull(byArray8);
        this.paddingBytes = byArray8;
        Assert.notNull(byArray9);
        this.mac = byArray9;
        Assert.notNull(byArray10);
        this.macBytes = byArray10;
        Assert.notNull(byArray11);
        this.counter = byArray11;
        this.enabled = bl;
        this.timestamp = l;
    }

    public EncryptedConfig(ServiceContext serviceContext, String[] stringArray, String[] stringArray2, String[] stringArray3, String[] stringArray4, String[] stringArray5, String[] stringArray6, String[] stringArray7, String[] stringArray8, String[] stringArray9, String[] stringArray10, boolean bl, long l) {
        // The first string array becomes iv, the second becomes salt, and so on to the tenth,
        // which becomes counter; only the key is created here.
        this(serviceContext, EncryptedConfig.generateRandomBytes(), TokenList.encodeTokens(stringArray), TokenList.encodeTokens(stringArray2), TokenList.encodeTokens(stringArray3), TokenList.encodeTokens(stringArray4), TokenList.encodeTokens(stringArray5), TokenList.encodeTokens(stringArray6), TokenList.encodeTokens(stringArray7), TokenList.encodeTokens(stringArray8), TokenList.encodeTokens(stringArray9), TokenList.encodeTokens(stringArray10), bl, l);
    }

    public byte[] getKey() {
        return this.key;
    }

    public byte[] getIv() {
        return this.iv;
    }

    /**
     * splitTokens unpacks what encodeTokens packed in the string-array constructor, so this gives
     * back the tokens that went into iv.
     */
    public String[] getIvStrings() {
        return TokenList.splitTokens(this.iv);
    }

    public byte[] getSalt() {
        return this.salt;
    }

    public String[] getSaltStrings() {
        return TokenList.splitTokens(this.salt);
    }

    public byte[] getNonce() {
        return this.nonce;
    }

    public String[] getNonceStrings() {
        return TokenList.splitTokens(this.nonce);
    }

    public byte[] getDigest() {
        return this.digest;
    }

    public String[] getDigestStrings() {
        return TokenList.splitTokens(this.digest);
    }

    /**
     * From here, each getter pair returns the field set by the next constructor argument in order:
     * getPadding gives byArray6, getMac gives byArray7, getCounter gives byArray8, getChecksum
     * gives byArray9, getSeed gives byArray10 and getTag gives byArray11.
     */
    public byte[] getPadding() {
        return this.hash;
    }

    public String[] getPaddingStrings() {
        return TokenList.splitTokens(this.hash);
    }

    public byte[] getMac() {
        return this.padding;
    }

    public String[] getMacStrings() {
        return TokenList.splitTokens(this.padding);
    }

    public byte[] getCounter() {
        return this.paddingBytes;
    }

    public String[] getCounterStrings() {
        return TokenList.splitTokens(this.paddingBytes);
    }

    public byte[] getChecksum() {
        return this.mac;
    }

    public String[] getChecksumStrings() {
        return TokenList.splitTokens(this.mac);
    }

    public byte[] getSeed() {
        return this.macBytes;
    }

    public String[] getSeedStrings() {
        return TokenList.splitTokens(this.macBytes);
    }

    public byte[] getTag() {
        return this.counter;
    }

    public String[] getTagStrings() {
        return TokenList.splitTokens(this.counter);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String getName() {
        // strings[0] is kept for the name; getParametersString uses indices 1 to 13.
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The label constants come out of index order, but each of strings[1] to strings[13] is
        // used exactly once. count is the field from CountedMessage.
        return strings[5] + this.count + strings[11] + TokenList.decodeBytes(this.iv) + strings[8] + TokenList.decodeBytes(this.salt) + strings[12] + TokenList.decodeBytes(this.nonce) + strings[9] + TokenList.decodeBytes(this.digest) + strings[13] + TokenList.decodeBytes(this.hash) + strings[10] + TokenList.decodeBytes(this.padding) + strings[4] + TokenList.decodeBytes(this.paddingBytes) + strings[7] + TokenList.decodeBytes(this.mac) + strings[6] + TokenList.decodeBytes(this.macBytes) + strings[2] + TokenList.decodeBytes(this.counter) + strings[1] + this.enabled + strings[3] + this.timestamp;
    }

    /**
     * Any handler that is not a MessageHandler2 makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((MessageHandler2)eventHandler).handleResult(this);
    }

    /**
     * Only a one-char input is changed, by XOR with 33.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 33);
        }
        return cArray;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] cArray) {
        // Overwrites the given array in place and then interns the decoded String.
        int n = 0;
        int n2 = cArray.length;
        while (n2 > n) {
            cArray[n] = (char) (cArray[n] ^ (n % 5 != 0 ? (n % 5 != 1 ? (n % 5 != 2 ? (n % 5 != 3 ? 33 : 12) : 20) : 125) : 113));
            ++n;
        }
        return new String(cArray).intern();
    }
}
