package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The PBSZ command (RFC 4217, protection buffer size) with its size.
 */
public final class CloseEvent extends BaseRequest {

    private final int code;

    public CloseEvent(ServiceContext context, int code) {
        super(context);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return Integer.toString(code);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CloseEventHandler2) handler).handle(this);
    }
}
