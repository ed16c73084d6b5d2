package com.elrorio.inet.mft.common;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class PgpKeystoreRequest extends AbstractEvent {

    private PgpKeystore pgpKeystore;

    public PgpKeystoreRequest(EventContext context) {
        super(context);
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    public void setPgpKeystore(PgpKeystore pgpKeystore) {
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
        setHandled();
    }

    public PgpKeystoreRequest dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((PgpKeystoreHandler) handler).handle(this);
    }
}
