package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

/**
 * One octal digit of a file mode: the read (4), write (2) and execute (1) rights of a class of users.
 */
public class DigitValue {

    private final int value;

    public DigitValue(int value) {
        Assert.inRangeInclusive(value, 0L, 7L, String.valueOf(value));
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
