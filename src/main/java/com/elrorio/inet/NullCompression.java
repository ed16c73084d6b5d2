package com.elrorio.inet;

/**
 * The "none" compression: both directions write the bytes unchanged.
 */
public final class NullCompression implements ChannelPair {

    public Encoder2 getInbound() {
        return new StreamWriter();
    }

    public Encoder2 getOutbound() {
        return new StreamWriter();
    }
}
