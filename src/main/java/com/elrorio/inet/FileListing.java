package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * SSH channel request that starts a subsystem on a channel: the recipient channel, whether the peer
 * wants a reply, and the subsystem name.
 */
public class FileListing extends CountedMessage {

    private static final String CHARSET = "UTF-8";

    private final long channelId;
    private final boolean replyRequired;
    private final byte[] data;

    public FileListing(ServiceContext context, long channelId, boolean replyRequired, byte[] data) {
        super(context);
        Assert.notNull(data);
        this.channelId = channelId;
        this.replyRequired = replyRequired;
        this.data = data;
    }

    public long getChannelId() {
        return channelId;
    }

    public long getId() {
        return channelId;
    }

    public boolean isReplyRequired() {
        return replyRequired;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The subsystem name.
     */
    public String getName() {
        return StringTools.decode(data, CHARSET);
    }

    public String getParametersString() {
        return channelId + " " + replyRequired + " " + getName();
    }

    protected void accept(EventHandler handler) {
        ((MessageListener) handler).onMessage(this);
    }
}
