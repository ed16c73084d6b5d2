package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** Event carrying a <code>BaseRequest</code>, dispatched to <code>ContextHandler</code> instances. */
public class ContextEvent4 extends ContextEvent2 {
    private final BaseRequest info;

    /** Create a new instance of this class. */
    public ContextEvent4(ConnectionContext context, BaseRequest info) {
        super(context);

        Assert.notNull(info);

        this.info = info;
    }

    public BaseRequest getInfo() {
        return info;
    }

    protected void accept(EventHandler handler) {
        ((ContextHandler) handler).handle(this);
    }
}
