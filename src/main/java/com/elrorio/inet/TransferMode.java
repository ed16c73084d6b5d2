package com.elrorio.inet;

/**
 * The address family number of a long address (RFC 1639): 4 for IPv4, the default.
 */
public final class TransferMode {

    public static final TransferMode DEFAULT_MODE = new TransferMode(4);

    private final int code;

    private TransferMode(int code) {
        this.code = code;
    }

    /** The mode of the given number; the number of the default mode gives {@link #DEFAULT_MODE}. */
    public static TransferMode fromString(String s) {
        int code = Integer.parseInt(s.trim());
        return code == DEFAULT_MODE.code ? DEFAULT_MODE : new TransferMode(code);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TransferMode && ((TransferMode) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return Integer.toString(code);
    }
}
