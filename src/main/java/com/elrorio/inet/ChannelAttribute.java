package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * SFTP READ request (id, handle, offset, length).
 */
public class ChannelAttribute extends AbstractTimeoutRequest {

    private final byte[] handle;
    private final long offset;
    private final int length;

    public ChannelAttribute(ServiceContext context, long id, byte[] handle, long offset, int length) {
        super(context, id);
        Assert.notNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public long getId() {
        return timeout;
    }

    public byte[] getBytes() {
        return handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getRemoteFileOffset() {
        return offset;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * The number of bytes asked for (the codec writes it in the length field).
     */
    public long getTimeout() {
        return length;
    }

    public int getLength() {
        return length;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return timeout + " " + new HexFormat().format(handle) + " " + offset + " " + length;
    }

    protected void accept(EventHandler handler) {
        ((jo) handler).handleCommand(this);
    }
}
