package com.elrorio.inet.ftp;

import com.elrorio.inet.ssl.SelfSignedCertificate;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;
import org.junit.Test;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;

import static org.junit.Assert.assertEquals;

/**
 * FtpConnection on a loopback control connection: replies sent together are each read in turn, and a TLS
 * connection that it wraps with a host verifier set uses only the configured cipher suites.
 */
public class FtpConnectionTest {

    private static final String SUITE = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";

    private static FtpConnection connect(ServerSocket control, SSLContext sslContext, String[] cipherSuites) throws Exception {
        String host = control.getInetAddress().getHostAddress();
        return FtpConnection.create(
                new ConnectionSettings(host, "user", "password", control.getLocalPort()),
                new ConnectionParameters(host, control.getLocalPort()) {
                    public Socket createSocket() throws IOException {
                        return new Socket(getHost(), getPort());
                    }
                }, sslContext, cipherSuites, new Logger(Logger.Level.OFF, System.out));
    }

    @Test
    public void repliesSentTogetherAreReadInTurn() throws Exception {
        final ServerSocket control = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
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
            FtpConnection connection = connect(control, SSLContext.getDefault(), null);
            assertEquals(150, connection.readReply().getCode());
            assertEquals(226, connection.readReply().getCode());
            connection.close();
        } finally {
            control.close();
            peer.join(5000);
        }
    }

    @Test
    public void verifiedSessionUsesConfiguredCipherSuites() throws Exception {
        SelfSignedCertificate server = new SelfSignedCertificate();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", server.keyPair.getPrivate(), "secret".toCharArray(), new Certificate[]{server.certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        final ServerSocket control = new ServerSocket(0, 1, loopback);
        final SSLServerSocket data = (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket(0, 1, loopback);
        Thread peer = new Thread() {
            public void run() {
                try {
                    Socket controlSocket = control.accept();
                    OutputStream out = controlSocket.getOutputStream();
                    out.write("220 ready\r\n".getBytes("US-ASCII"));
                    out.flush();
                    SSLSocket dataSocket = (SSLSocket) data.accept();
                    dataSocket.startHandshake();
                    dataSocket.getInputStream().read();
                    dataSocket.close();
                    controlSocket.close();
                } catch (Exception ignored) {
                }
            }
        };
        peer.start();
        try {
            FtpConnection connection = connect(control, sslContext, new String[]{SUITE});
            final String[] verified = new String[1];
            connection.setHostVerifier(new HostVerifier() {
                public boolean isVerified() {
                    return false;
                }

                public void verify(SSLSession session) {
                    verified[0] = session.getCipherSuite();
                }
            });
            Socket socket = FtpConnection.wrapSslFor(connection, new Socket(loopback, data.getLocalPort()), true);
            assertEquals(SUITE, verified[0]);
            socket.close();
            connection.close();
        } finally {
            control.close();
            data.close();
            peer.join(5000);
        }
    }
}
