package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A client's request to secure its control connection with the named mechanism.
 */
public class ConnectionEvent extends BaseRequest {

    private final String value;

    public ConnectionEvent(ConnectionContext context, String value) {
        super(context);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getArgument() {
        return value;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return value;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ConnectionEventHandler) handler).onConnectionEvent(this);
    }
}
