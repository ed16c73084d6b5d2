package com.elrorio.inet.util;

/**
 * A codec that turns bytes into printable characters and back (a content transfer encoding).
 */
public interface Codec {
    char[] encode(byte[] data);

    byte[] decode(char[] data);
}
