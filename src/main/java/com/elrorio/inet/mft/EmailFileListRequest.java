/*
 * Carries a read-only list of email file descriptors to EmailFileListRequestHandler
 * implementations. accept returns the handler's answer, and onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

import java.util.Collections;
import java.util.List;

public class EmailFileListRequest implements Request<EmailFileListRequestHandler> {

    private final List<EmailFileDescriptor> files;

    public EmailFileListRequest(List<EmailFileDescriptor> files) {
        // This is a view, not a copy, so later changes to the caller's list show through getFiles.
        // A null list throws NullPointerException.
        this.files = Collections.unmodifiableList(files);
    }

    public boolean accept(EmailFileListRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }


    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public List<EmailFileDescriptor> getFiles() {
        return files;
    }
}
