package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Represents a quota.
 */
public class Quota {

    private long bytes;
    private long resetPeriod;

    private static final String[] messages = {
        decrypt(stringToChars("")), decrypt(stringToChars("")),
        decrypt(stringToChars("")), decrypt(stringToChars(""))
    };

    /**
     * Constructs a new Quota for the specified number of <code>bytes</code> and
     * <code>resetPeriod</code> expressed in milliseconds.
     *
     * @param bytes number of bytes.
     * @param resetPeriod reset period (in milliseconds).
     */
    public Quota(long bytes, long resetPeriod) {
        setBytes(bytes);
        setResetPeriod(resetPeriod);
    }

    /**
     * Constructs a Quota with properties of <code>that</code>.
     *
     * @param that originator.
     */
    public Quota(Quota that) {
        this(that.bytes, that.resetPeriod);
    }

    /**
     * Constructs an uninitialized Quota, where <code>bytes</code> and <code>resetPeriod</code>
     * are initialized to <code>0</code>.
     */
    public Quota() {}

    /**
     * Returns the number of bytes for this Quota.
     *
     * @return number of bytes.
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * Sets the number of <code>bytes</code> for this Quota.
     *
     * @param bytes number of bytes.
     */
    public void setBytes(long bytes) {
        Assert.greaterOrEqual(bytes,0L,messages[2]);

        this.bytes = bytes;
    }

    /**
     * Returns the quota file reset period for this Quota.
     *
     * @return quota file reset period (in milliseconds).
     */
    public long getResetPeriod() {
        return resetPeriod;
    }

    /**
     * Sets the quota file reset period for this Quota, expressed in milliseconds.
     *
     * @param resetPeriod quota file reset period (in milliseconds).
     */
    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod,0L,messages[3]);

        this.resetPeriod = resetPeriod;
    }

    /**
     * Returns a {@link String} representation of this Quota.
     */
    public String toString() {
        return messages[1]+bytes+messages[0]+resetPeriod;
    }


    private static char[] stringToChars(String encString) {
        char[] encochars = encString.toCharArray();
        if ((encochars.length == 1)) encochars[0] = (char) (encochars[0]^0x37);
        return encochars;
    }

    // Decodes an obfuscated string by XOR-ing each char with a key cycling over five values.
    private static String decrypt(char[] encochars) {

        char[] decChars = encochars;
        int index = 0;
        int len = 0;

        for (int enc_length = decChars.length; enc_length > len; ) {
            char ch = decChars[index];

            switch (Math.abs(len % 5)) {
                case 0: decChars[index] = (char) (ch ^ 65); break;
                case 1: decChars[index] = (char) (ch ^ 26); break;
                case 2: decChars[index] = (char) (ch ^ 93); break;
                case 3: decChars[index] = (char) (ch ^ 99); break;
                default: decChars[index] = (char) (ch ^ 55);
            }

            index++;
            len++;
        }

        String decoded = new String (decChars);
        return decoded.intern();
    }



}
