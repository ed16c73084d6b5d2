package com.elrorio.inet;

public interface ChannelPair {

    Encoder2 getInbound();

    Encoder2 getOutbound();

}
