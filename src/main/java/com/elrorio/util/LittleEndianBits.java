package com.elrorio.util;

/**
 * Little-endian byte order: the least significant byte first.
 */
public class LittleEndianBits implements EndianBits {

    public byte[] putInt(int value, byte[] bytes, int offset) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public int getInt(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    public byte[] putLong(long value, byte[] bytes, int offset) {
        for (int i = 0; i < 8; i++) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public long getLong(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

}
