package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * An SFTP request of a type no codec of the session reads: its id, its type and its raw body.
 */
public class ChannelDataMessage extends AbstractTimeoutRequest {

    private final int type;
    private final byte[] data;

    public ChannelDataMessage(ServiceContext context, long requestId, int type, byte[] buffer, int offset, int length) {
        super(context, requestId);
        this.type = type;
        this.data = new byte[length];
        System.arraycopy(buffer, offset, this.data, 0, length);
    }

    /**
     * Returns the id of the request.
     */
    public long getChannelId() {
        return timeout;
    }

    public int getType() {
        return type;
    }

    @Override
    public String getName() {
        return getClass().getName();
    }

    @Override
    public String getParametersString() {
        return timeout + " " + type + " " + HexFormat.formatData(data);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ChannelDataMessageListener) handler).handleEvent(this);
    }
}
