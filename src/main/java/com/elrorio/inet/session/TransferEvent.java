package com.elrorio.inet.session;

import java.util.EventObject;

/**
 * Event that carries a channel.
 */
public class TransferEvent extends EventObject {

    /**
     * Channel.
     */
    private Exchange channel = null;

    /**
     * Creates a new event for a channel.
     *
     * @param source Source object.
     * @param channel Channel.
     */
    public TransferEvent(Object source, Exchange channel) {
        super(source);
        this.channel = channel;
    }

    /**
     * Returns the channel.
     *
     * @return Channel.
     */
    public Exchange getChannel() {
        return channel;
    }
}
