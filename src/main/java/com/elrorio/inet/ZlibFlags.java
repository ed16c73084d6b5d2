package com.elrorio.inet;

/**
 * The "zlib" compression: deflates outgoing and inflates incoming packet payloads.
 */
public final class ZlibFlags implements ChannelPair {

    public static boolean flag;
    public static boolean debug;

    private static final int BUFFER_SIZE = 4096;

    /**
     * Returns a deflating encoder, for outgoing payloads.
     */
    public Encoder2 getInbound() {
        return new DeflateCodec(BUFFER_SIZE);
    }

    /**
     * Returns an inflating encoder, for incoming payloads.
     */
    public Encoder2 getOutbound() {
        return new DeflateEncoder(BUFFER_SIZE);
    }
}
