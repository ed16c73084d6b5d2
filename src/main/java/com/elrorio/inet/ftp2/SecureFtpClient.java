package com.elrorio.inet.ftp2;

import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The {@link FtpClient} with its control and data connections secured by TLS (JSSE): explicitly
 * (AUTH TLS or AUTH SSL after the greeting, then PBSZ 0 and PROT P) or implicitly (TLS from the
 * first byte). The SSLContext is the default one unless one is set (e.g. with a client key).
 */
public class SecureFtpClient extends FtpClient {
    public static final int AUTH_TLS = 1;
    public static final int AUTH_SSL = 2;
    public static final int IMPLICIT_SSL = 3;

    private int connectionType = AUTH_TLS;
    private SSLContext sslContext;

    public SecureFtpClient() {
    }

    public SecureFtpClient(String host, String user, String password, int port) {
        super(host, user, password, port);
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    private Socket secure(Socket plain) throws IOException {
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getDefault();
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(plain, getHost(), getPort(), true);
        ssl.setUseClientMode(true);
        ssl.startHandshake();
        return ssl;
    }

    @Override
    protected Socket createSocket(String host, int port) throws IOException {
        Socket plain = super.createSocket(host, port);
        return connectionType == IMPLICIT_SSL ? secure(plain) : plain;
    }

    @Override
    protected void secureControlConnection() throws FtpException {
        if (connectionType == IMPLICIT_SSL)
            return;
        String reply = command(connectionType == AUTH_SSL ? "AUTH SSL" : "AUTH TLS");
        if (code(reply) != 234 && code(reply) != 334)
            throw new FtpErrorException(reply);
        try {
            setControlSocket(secure(getConnection()));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    @Override
    protected void loggedIn() throws FtpException {
        sendCommand("PBSZ 0");
        sendCommand("PROT P");
    }

    @Override
    protected Socket prepareDataSocket(Socket dataSocket) throws IOException {
        return secure(dataSocket);
    }
}
