package com.elrorio.inet;

/**
 * The "none" MAC: a code of no bytes.
 */
public final class NullSink implements ByteSink {

    public void setPosition(int sequence) {
    }

    public void writeRange(byte[] data, int offset, int length) {
    }

    public int getPosition() {
        return 0;
    }

    public void writeBytes(byte[] output, int offset) {
    }
}
