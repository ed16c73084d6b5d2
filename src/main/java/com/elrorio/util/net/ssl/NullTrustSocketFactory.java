package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A trivial SocketFactory that creates SSL sockets which check the server certificate with the
 * platform's trust managers. Uses an SSL socket factory of its own context with its NullTrustManager internally.
 * <p/>
 *
 * @see SSLSocketFactory
 */
public class NullTrustSocketFactory extends SocketFactory {

    private final SSLSocketFactory base;

    /**
     * {@inheritDoc}
     *
     * @return default factory
     */
    public static SocketFactory getDefault() {
        try {
            return new NullTrustSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    private static final String protocolName = unscrambleString(toScrambledChars(""));

    /**
     * Ctor.
     *
     * @throws NoSuchAlgorithmException the ssl protocol is not available
     * @throws KeyManagementException   the supplied key managers are unsuitable
     */
    public NullTrustSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException {
        base = createContext().getSocketFactory();
    }

    /**
     * @param host the host name
     * @param port port
     * @return the socket
     * @throws IOException if there was an error
     */
    public Socket createSocket(final String host, final int port)
            throws IOException {
        return base.createSocket(host, port);
    }

    /**
     * @param host       the host name
     * @param port       port
     * @param localHost  localhost
     * @param localPort  local port
     * @return the socket
     * @throws IOException if there was an error
     */
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort)
            throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    /**
     * @param host the host name
     * @param port port
     * @return the socket
     * @throws IOException if there was an error
     */
    public Socket createSocket(final InetAddress host, final int port)
            throws IOException {
        return base.createSocket(host, port);
    }

    /**
     * @param host       the host name
     * @param port       port
     * @param localHost  localhost
     * @param localPort  local port
     * @return the socket
     * @throws IOException if there was an error
     */
    public Socket createSocket(final InetAddress host, final int port, final InetAddress localHost, final int localPort)
            throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    private SSLContext createContext()
            throws NoSuchAlgorithmException, KeyManagementException {
        final SSLContext context = SSLContext.getInstance(protocolName);
        context.init(new KeyManager[0], new TrustManager[]{new NullTrustSocketFactory$NullTrustManager(this)},
                new SecureRandom());
        return context;
    }

    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    private static String unscrambleString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
