/*
 * Request carrying a non-null Class, passed to ConfigRequestHandler handlers together with the
 * event context.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TypeRequest implements Request<ConfigRequestHandler> {

    private final Class type;

    public TypeRequest(Class type) {
        Assert.notNull(type);
        this.type = type;
    }

    /**
     * Calls the handler once and returns false in every case.
     */
    public boolean accept(ConfigRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return false;
    }

    /**
     * Does nothing, so an unhandled request raises no error.
     */
    public void onNotHandled() throws Request.RequestException {
    }

    public Class getType() {
        return type;
    }
}
