/*
 * An event tied to a connection context that carries a non-null request and passes itself to a
 * TransferEventHandler2 when dispatched.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ContextEvent3 extends ContextEvent2 {
    private final BaseRequest payload;

    public ContextEvent3(ConnectionContext ctx, BaseRequest payload) {
        super(ctx);
        // A null payload fails at construction, so getPayload never returns null.
        Assert.notNull(payload);
        this.payload = payload;
    }

    public BaseRequest getPayload() {
        return payload;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler2)handler).handle(this);
    }
}
