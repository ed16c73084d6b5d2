package com.elrorio.inet.ftp;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.junit.Test;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

/**
 * Replies that the server sends together in one write are each read in turn.
 */
public class FtpConnectionReadReplyTest {

    @Test
    public void repliesSentTogetherAreReadInTurn() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        final ServerSocket control = new ServerSocket(0, 1, loopback);
        Thread peer = new Thread() {
            public void run() {
                try {
                    Socket socket = control.accept();
                    OutputStream out = socket.getOutputStream();
                    out.write("220 ready\r\n150 opening\r\n226 done\r\n".getBytes("US-ASCII"));
                    out.flush();
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        };
        peer.start();
        try {
            FtpConnection connection = FtpConnection.create(
                    new ConnectionSettings(loopback.getHostAddress(), "user", "password", control.getLocalPort()),
                    new ConnectionParameters(loopback.getHostAddress(), control.getLocalPort()) {
                        public Socket createSocket() throws IOException {
                            return new Socket(getHost(), getPort());
                        }
                    }, SSLContext.getDefault(), null, new Logger(Logger.Level.OFF, System.out));
            assertEquals(150, connection.readReply().getCode());
            assertEquals(226, connection.readReply().getCode());
            connection.close();
        } finally {
            control.close();
            peer.join(5000);
        }
    }
}
