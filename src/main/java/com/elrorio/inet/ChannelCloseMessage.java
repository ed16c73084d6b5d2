package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * SSH channel close message: the recipient channel is closed.
 */
public class ChannelCloseMessage extends CountedMessage {

    private final long channelId;

    public ChannelCloseMessage(ServiceContext context, long channelId) {
        super(context);
        this.channelId = channelId;
    }

    public long getRecipientChannel() {
        return channelId;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return count + " " + channelId;
    }

    protected void accept(EventHandler handler) {
        ((ChannelEventHandler3) handler).handle(this);
    }
}
