package com.elrorio.inet.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A SOCKS5 proxy (RFC 1928), with username/password authentication (RFC 1929) if a user is set.
 */
public class ProxySOCKS5 extends AbstractProxy {
    public ProxySOCKS5(String proxyHost, int proxyPort) {
        super(proxyHost, proxyPort);
    }

    protected void handshake(Socket s, String host, int port) throws Exception {
        OutputStream out = s.getOutputStream();
        DataInputStream in = new DataInputStream(s.getInputStream());
        boolean auth = user != null && user.length() > 0;

        // greeting: version 5, offered methods (0 = none, 2 = username/password)
        if (auth) {
            out.write(new byte[]{5, 2, 0, 2});
        } else {
            out.write(new byte[]{5, 1, 0});
        }
        out.flush();
        byte[] reply = new byte[2];
        in.readFully(reply);
        if (reply[0] != 5) {
            throw new IOException("SOCKS5: bad version " + reply[0]);
        }
        if (reply[1] == 2 && auth) {
            byte[] u = user.getBytes("UTF-8");
            byte[] p = (password == null ? "" : password).getBytes("UTF-8");
            byte[] request = new byte[3 + u.length + p.length];
            request[0] = 1;
            request[1] = (byte) u.length;
            System.arraycopy(u, 0, request, 2, u.length);
            request[2 + u.length] = (byte) p.length;
            System.arraycopy(p, 0, request, 3 + u.length, p.length);
            out.write(request);
            out.flush();
            in.readFully(reply);
            if (reply[1] != 0) {
                throw new IOException("SOCKS5: authentication failed");
            }
        } else if (reply[1] != 0) {
            throw new IOException("SOCKS5: no acceptable authentication method");
        }

        // connect request by domain name
        byte[] h = host.getBytes("ISO-8859-1");
        byte[] request = new byte[7 + h.length];
        request[0] = 5;
        request[1] = 1;
        request[2] = 0;
        request[3] = 3;
        request[4] = (byte) h.length;
        System.arraycopy(h, 0, request, 5, h.length);
        request[5 + h.length] = (byte) (port >> 8);
        request[6 + h.length] = (byte) port;
        out.write(request);
        out.flush();

        byte[] head = new byte[4];
        in.readFully(head);
        if (head[1] != 0) {
            throw new IOException("SOCKS5: connect failed, reply " + head[1]);
        }
        int addressLength;
        switch (head[3]) {
            case 1:
                addressLength = 4;
                break;
            case 4:
                addressLength = 16;
                break;
            case 3:
                addressLength = in.readUnsignedByte();
                break;
            default:
                throw new IOException("SOCKS5: bad address type " + head[3]);
        }
        in.readFully(new byte[addressLength + 2]);
    }
}
