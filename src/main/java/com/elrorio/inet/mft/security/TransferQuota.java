/*
 * Tracks bytes moved against a byte limit that resets on a fixed period. onBytesTransferred adds
 * to the running total, and isExceeded compares it with the limit. onTimer, which the main
 * constructor calls, zeroes the total once the next reset time has passed and schedules the
 * following reset. The Quota-based constructors take the limit and period from a Quota, either
 * starting fresh or carrying over the counter and reset time of an existing TransferQuota.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;

public class TransferQuota {

    /**
     * Limit in bytes; setValue requires it to be greater than zero.
     */
    private long value;
    private long resetPeriod;
    /**
     * Volatile, so the unsynchronized getter sees totals written under the lock.
     */
    private volatile long transferredBytes;
    private long nextResetTime;


    /**
     * Leaves value and resetPeriod at zero, so isExceeded is true (0 >= 0) until the setters are
     * called.
     */
    public TransferQuota() {
    }

    public TransferQuota(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
        // A nextResetTime already in the past resets the count here. Example: period 60000,
        // nextResetTime 0, built at time T gives nextResetTime T+60000 and transferredBytes 0.
        onTimer();
    }

    public TransferQuota(Quota quota) {
        this(quota.getBytes(), quota.getResetPeriod(), 0, 0);
    }

    public TransferQuota(TransferQuota current, Quota quota) {
        this(quota.getBytes(), quota.getResetPeriod(), current.getTransferredBytes(), current.getNextResetTime());
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, ASSERT_MESSAGE);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, ASSERT_MESSAGE);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, ASSERT_MESSAGE);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        // No check is made; a time in the past makes the next onTimer reset the counter.
        this.nextResetTime = nextResetTime;
    }

    public boolean isExceeded() {
        // Reaching the limit exactly counts as exceeded: a value of 100 with 100 bytes transferred
        // returns true.
        return transferredBytes >= value;
    }

    public synchronized void onTimer() {
        long time = System.currentTimeMillis();
        if (nextResetTime <= time) {
            nextResetTime = time + resetPeriod;
            transferredBytes = 0;
        }
    }

    /**
     * Does not compare with the limit or reject negative counts; callers check isExceeded
     * afterwards.
     */
    public synchronized void onBytesTransferred(long bytes) {
        transferredBytes += bytes;
    }


    private static final String ASSERT_MESSAGE = decodeString(toXorChars(""));

    /**
     * Returns the characters as given unless the input is exactly one character, which is XORed
     * with 116 first.
     */
    private static char[] toXorChars(String keyString) {
        char[] r = keyString.toCharArray();
        if (r.length == 1) {
            r[0] ^= 116;
        }
        return r;
    }

    // Reverses the XOR encoding of the embedded strings.
    private static String decodeString(char[] keyChars) {
        // Overwrites the array passed in and interns the resulting string.
        char[] chars = keyChars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int maskedValue = chars[i] ^ (switch (i % 5) {
                case 0 -> 87;
                case 1 -> 58;
                case 2 -> 98;
                case 3 -> 65;
                default -> 116;
            });
            chars[i] = (char) (maskedValue);
        }
        return new String(chars).intern();
    }
}
