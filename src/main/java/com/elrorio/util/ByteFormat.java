package com.elrorio.util;

import java.text.DecimalFormat;

/**
 * Formats byte counts with a unit (B, KB, MB, GB, TB).
 */
public final class ByteFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private ByteFormat() {
    }

    public static String format(long bytes) {
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return (unit == 0 ? Long.toString(bytes) : new DecimalFormat("0.#").format(value)) + " " + UNITS[unit];
    }

}
