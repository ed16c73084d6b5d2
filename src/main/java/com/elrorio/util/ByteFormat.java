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
        return format((double) bytes);
    }

    public static String format(double bytes) {
        int unit = unitOf(bytes);
        return new DecimalFormat("0.#").format(bytes / Math.pow(1024, unit)) + " " + UNITS[unit];
    }

    private static int unitOf(double bytes) {
        int unit = 0;
        while (Math.abs(bytes) >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return unit;
    }

    /**
     * The unit a series of byte counts is shown in.
     */
    public static class Measurement {

        /**
         * The unit label.
         */
        public final String unit;

        private Measurement(String unit) {
            this.unit = unit;
        }

        /**
         * Scales the byte counts in place to the unit of the largest one.
         *
         * @param data the byte counts
         * @return the unit they are now in
         */
        public static Measurement equalize(double[] data) {
            double largest = 0;
            for (double value : data) {
                largest = Math.max(largest, Math.abs(value));
            }
            int unit = unitOf(largest);
            double factor = Math.pow(1024, unit);
            for (int i = 0; i < data.length; i++) {
                data[i] /= factor;
            }
            return new Measurement(UNITS[unit]);
        }
    }

}
