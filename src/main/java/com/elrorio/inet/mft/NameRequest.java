/*
 * Request that carries a non-blank name to ConnectionRequestHandler handlers, which may attach an
 * EmailFileDescriptor for it. accept forwards to the handler's handle method. onNotHandled throws
 * RequestNotHandledException when none accepts it.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class NameRequest implements Request<ConnectionRequestHandler> {

    private final String name;
    private EmailFileDescriptor descriptor;

    public NameRequest(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public boolean accept(ConnectionRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public EmailFileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Null is accepted here, so a null getDescriptor does not show whether any handler ran.
     */
    public void setDescriptor(EmailFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
