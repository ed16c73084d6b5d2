/*
 * Registered by SftpClient.connect as the channel's close listener, so that a closed session also
 * disconnects the client.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.AbstractSession;
import com.elrorio.inet.ListingEventHandler;

public class ClientListener implements ListingEventHandler {

    final SftpClient client;

    protected ClientListener(SftpClient client) {
        this.client = client;
    }

    public void sessionClosed(AbstractSession session) {
        // disconnect waits about a second, closes the channel and connection manager if present,
        // then fires onResponse to the listeners.
        client.disconnect();
    }
}
