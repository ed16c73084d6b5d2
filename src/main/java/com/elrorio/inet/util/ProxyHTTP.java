package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An HTTP proxy reached with the CONNECT method (RFC 7231, 4.3.6), with basic authentication if a user is set.
 */
public class ProxyHTTP extends AbstractProxy {
    public ProxyHTTP(String proxyHost, int proxyPort) {
        super(proxyHost, proxyPort);
    }

    protected void handshake(Socket s, String host, int port) throws Exception {
        OutputStream out = s.getOutputStream();
        StringBuffer request = new StringBuffer();
        request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
        if (user != null && user.length() > 0) {
            String credentials = user + ':' + (password == null ? "" : password);
            request.append("Proxy-Authorization: Basic ")
                    .append(java.util.Base64.getEncoder().encodeToString(credentials.getBytes("ISO-8859-1")))
                    .append("\r\n");
        }
        request.append("\r\n");
        out.write(request.toString().getBytes("ISO-8859-1"));
        out.flush();

        InputStream in = s.getInputStream();
        String status = readLine(in);
        if (status == null || status.indexOf(' ') < 0) {
            throw new IOException(String.valueOf(status));
        }
        String code = status.substring(status.indexOf(' ') + 1).trim();
        if (!code.startsWith("200")) {
            throw new IOException(status);
        }
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            // skip the response headers
        }
        if (line == null) {
            throw new IOException(status);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int n = sb.length();
                if (n > 0 && sb.charAt(n - 1) == '\r') {
                    sb.setLength(n - 1);
                }
                return sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
