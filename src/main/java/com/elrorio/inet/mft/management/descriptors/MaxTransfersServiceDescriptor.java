/*
 * Holds a volume limit and a reset period, each positive once set and defaulting when zero. It
 * also holds two counters, transferredBytes and nextResetTime, that are stored as given and may be
 * zero. The full constructor sets all four fields through the validating setters, and the
 * two-argument form starts both counters at 0. Every assertion in the class uses messages[0], and
 * toString returns messages[1].
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * Transfers volume restriction service.
 */
public class MaxTransfersServiceDescriptor implements ServiceDescriptor {
    /**
     * 100 * 1024 * 1024 = 104,857,600.
     */
    public static final long DEFAULT_VALUE = 100 * 1024 * 1024;
    /**
     * 10 * 24 * 60 * 60 * 1000 = 864,000,000, computed in int arithmetic, which still fits below
     * Integer.MAX_VALUE; read as milliseconds, that is ten days.
     */
    public static final long DEFAULT_PERIOD = 10 * 24 * 60 * 60 * 1000;

    private long value;
    private long resetPeriod;

    /**
     * Unlike value and resetPeriod, these two fields have no fallback, so their getters return 0
     * as is.
     */
    private long transferredBytes;
    private long nextResetTime;

    private static final String[] messages;

    /**
     * The fields are filled through the setters, so each argument passes its range check before it
     * is stored.
     */
    public MaxTransfersServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextTransferResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextTransferResetTime);
    }

    public MaxTransfersServiceDescriptor(long value, long resetPeriod) {
        this(value, resetPeriod, 0, 0);
    }

    public MaxTransfersServiceDescriptor() {
    }

    public long getValue() {
        // A zero field means unset, so a no-arg instance reports 104,857,600.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0, messages[0]);

        this.value = value;
    }

    public long getResetPeriod() {
        // Likewise, an unset period reports 864,000,000.
        return resetPeriod > 0 ? resetPeriod : DEFAULT_PERIOD;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0, messages[0]);

        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // Zero is allowed here, since greaterOrEqual accepts 0, which lets a counter start or
        // restart at 0.
        Assert.greaterOrEqual(transferredBytes, 0, messages[0]);

        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        // Zero is accepted, and the two-argument constructor passes exactly 0.
        Assert.greaterOrEqual(nextResetTime, 0, messages[0]);

        this.nextResetTime = nextResetTime;
    }

    @Override
    public String toString() {
        return messages[1];
    }

    static {
        // The class initializer fills this array before any instance exists, so the setters can
        // index it safely.
        messages = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

private static char[] toXorChars(String key) {
    char[] xorChars = key.toCharArray();
    if (xorChars.length == 1) {
        xorChars[0] ^= '4';
    }

    return xorChars;
}

private static String xorDecode(char[] xorChars) {
    char[] result = xorChars;

    for(int i = 0; i < result.length; ++i) {
        char[] target = result;
        int index = i;
        char current = result[i];
        short mask;
        // The mask is picked by index mod 5; for example, index 3 takes the case-3 mask and index
        // 4 takes the default.
        switch(i % 5) {
            case 0:
                mask = 71;
                break;
            case 1:
                mask = 94;
                break;
            case 2:
                mask = 74;
                break;
            case 3:
                mask = 83;
                break;
            default:
                mask = '4';
        }
        target[index] = (char)(current ^ mask);
    }

    return (new String(result)).intern();
}

}
