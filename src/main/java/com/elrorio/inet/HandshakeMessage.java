package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Map;

/**
 * SFTP VERSION (the server's answer to INIT): the protocol version and the extensions (name to data).
 */
public class HandshakeMessage extends AbstractTimeoutRequest {

    private final int version;
    private final Map extensions;

    public HandshakeMessage(ServiceContext context, int version, Map extensions) {
        super(context, version);
        Assert.notNull(extensions);
        this.version = version;
        this.extensions = extensions;
    }

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        return extensions;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return version + " " + extensions.keySet();
    }

    protected void accept(EventHandler handler) {
        // sent only: no handler takes a VERSION
    }
}
