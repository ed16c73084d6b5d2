package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.util.connection.Connection;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * The connection of a web session: the end points of the HTTP request that opened it.
 */
public class WebConnection implements Connection {

    private final String remoteAddress;
    private final int remotePort;
    private final String localAddress;
    private final int localPort;
    private final InputStream input;
    private final OutputStream output;
    private long timeout;
    private volatile boolean closed;

    public WebConnection(HttpServletRequest request, InputStream input, OutputStream output) {
        remoteAddress = request.getRemoteAddr();
        remotePort = request.getRemotePort();
        localAddress = request.getLocalAddr();
        localPort = request.getLocalPort();
        this.input = input;
        this.output = output;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
