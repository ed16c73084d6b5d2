package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.security.KeyPair;

/**
 * Asks for a certificate signing request for a key pair and subject to be written to a file;
 * execute() throws when no handler wrote it or the handler failed.
 */
public class StatusEvent2 extends AbstractRequest {

    private final String subject;
    private final KeyPair keyPair;
    private final String path;

    public StatusEvent2(EventContext context, String subject, KeyPair keyPair, String path) {
        super(context);
        Assert.notNull(subject);
        Assert.notNull(keyPair);
        Assert.notNull(path);
        this.subject = subject;
        this.keyPair = keyPair;
        this.path = path;
    }

    public String getSubject() {
        return subject;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public String getPath() {
        return path;
    }

    public void setWritten() {
        setHandled();
    }

    public void execute() throws RequestException {
        iterateHandlers();
        assertNoErrors();
        assertHandledExplicitly();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventHandler) handler).handleStatus(this);
    }
}
