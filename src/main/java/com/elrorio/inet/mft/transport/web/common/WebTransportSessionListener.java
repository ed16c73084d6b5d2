/*
 * When the container destroys an HTTP session, disconnects the ConnectionContext stored in it
 * under that class's name, so the connection does not outlive the session; session creation needs
 * no work.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ConnectionContext;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class WebTransportSessionListener implements HttpSessionListener {

    public void sessionCreated(HttpSessionEvent event) {}

    public void sessionDestroyed(HttpSessionEvent event) {
        ConnectionContext ctx = (ConnectionContext)
                event.getSession().getAttribute(ConnectionContext.class.getName());
        if (ctx != null) ctx.disconnect();
    }

}
