package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * SFTP OPENDIR request (id, path).
 */
public class RetryEvent extends AbstractTimeoutRequest {

    private static final String CHARSET = "UTF-8";

    private final byte[] data;

    public RetryEvent(ServiceContext context, long timeout, byte[] data) {
        super(context, timeout);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, CHARSET);
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return timeout + " " + getText();
    }

    protected void accept(EventHandler handler) {
        ((RetryEventHandler) handler).onRetry(this);
    }
}
