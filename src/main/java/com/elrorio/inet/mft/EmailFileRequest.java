/*
 * Request that asks an EmailFileRequestHandler for a URI for an email file descriptor, with an
 * optional label and index. Handlers receive it through accept and report the result with setUri.
 * If no handler takes it, onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

import java.net.URI;

public class EmailFileRequest implements Request<EmailFileRequestHandler> {

    private final EmailFileDescriptor descriptor;
    private final String label;
    private final Integer index;
    private URI uri;

    /**
     * Only the descriptor is checked for null; label and index may be null.
     */
    public EmailFileRequest(EmailFileDescriptor desciptor, String label, Integer index) {
        Assert.notNull(desciptor);
        this.descriptor = desciptor;
        this.label = label;
        this.index = index;
    }

    public boolean accept(EmailFileRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public EmailFileDescriptor getDescriptor() {
        return descriptor;
    }

    public String getLabel() {
        return label;
    }

    public Integer getIndex() {
        return index;
    }

    public URI getUri() {
        return uri;
    }

    /**
     * Null is rejected, so a null getUri means no handler has set one yet.
     */
    public void setUri(URI uri) {
        Assert.notNull(uri);
        this.uri = uri;
    }
}
