package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * SFTP request that names a path (id, path): the LSTAT request.
 */
public class InitBinding extends AbstractTimeoutRequest {

    private static final String CHARSET = "UTF-8";

    private final byte[] payload;

    public InitBinding(ServiceContext context, long key, byte[] payload) {
        super(context, key);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public long getKey() {
        return timeout;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPath() {
        return StringTools.decode(payload, CHARSET);
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return timeout + " " + getPath();
    }

    protected void accept(EventHandler handler) {
        ((ResultEventHandler) handler).handleResult(this);
    }
}
