/*
 * Tracks a byte limit, value, against a running total, currentValue. DirectorySnapshot resets the
 * total and refills it from file sizes on each scan, and uploads add to it through
 * updateCurrentValue. value must be non-negative. currentValue is unchecked when set directly, but
 * updateCurrentValue refuses negative counts.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;

public class DirectoryQuota {
    private long value;
    private long currentValue;
    private static final String[] messages = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    public DirectoryQuota(long value, long currentValue) {
        this.setValue(value);
        this.setCurrentValue(currentValue);
    }

    public DirectoryQuota(long value) {
        this(value, 0L);
    }

    /**
     * Copies only the limit; the copy's total starts at 0.
     */
    public DirectoryQuota(DirectoryQuota another) {
        this(another.value);
    }

    /**
     * Leaves both the limit and the total at 0, so isExceeded returns true at once, because 0 <=
     * 0.
     */
    public DirectoryQuota() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greaterOrEqual(value, 0L, messages[0]);
        this.value = value;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }

    public void updateCurrentValue(long byteCount) {
        Assert.greaterOrEqual(byteCount, 0L, messages[1]);
        this.currentValue += byteCount;
    }

    /**
     * A total equal to the limit already counts as exceeded. With a limit of 1000, a total of 1000
     * returns true and a total of 999 returns false.
     */
    public boolean isExceeded() {
        return value <= currentValue;
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append(messages[3]).append(value);
        _sb.append(messages[2]).append(currentValue);
        _sb.append('}');
        return _sb.toString();
    }

    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 67;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 120;
                case 1 -> 83;
                case 2 -> 8;
                case 3 -> 80;
                default -> 67;
            };
        }
        return new String(chars).intern();
    }
}
