package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_MSG_CHANNEL_CLOSE: the channel is closed (sent and answered by both sides).
 */
public class DisconnectMessage extends ChannelNumberMessage {
    public static final int TYPE_CODE = 97;

    public static DisconnectMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new DisconnectMessage(LongCodec.readLong(in));
    }

    public DisconnectMessage(long recipientChannel) {
        super(TYPE_CODE, recipientChannel);
    }

    public void accept(MessageHandler4 handler) {
        Assert.notNull(handler);
        handler.handle(this);
    }
}
