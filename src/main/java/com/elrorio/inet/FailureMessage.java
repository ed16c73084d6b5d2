package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_MSG_CHANNEL_FAILURE: the channel request failed.
 */
public class FailureMessage extends ChannelNumberMessage {
    public static final int TYPE_CODE = 100;

    public static FailureMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new FailureMessage(LongCodec.readLong(in));
    }

    public FailureMessage(long recipientChannel) {
        super(TYPE_CODE, recipientChannel);
    }

    public void accept(MessageHandler4 handler) {
        Assert.notNull(handler);
        handler.handle(this);
    }
}
