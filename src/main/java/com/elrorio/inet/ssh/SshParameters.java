package com.elrorio.inet.ssh;

import com.elrorio.inet.AllowAllAddressFilter;
import com.elrorio.inet.CryptoException;
import com.elrorio.inet.DsaKeyLoader;
import com.elrorio.inet.RsaKeyPairDecoder;
import com.elrorio.inet.config.ClientConfig;
import com.elrorio.inet.d.AddressFilter;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;

/**
 * Settings of an SSH client connection: server address, login and
 * private key, and the connection timeout.
 */
public class SshParameters {
    public static final int DEFAULT_PORT = 22;

    private String host;
    private int port = DEFAULT_PORT;
    private String userName;
    private String password;
    private File keyFile = null;
    private String passphrase = null;
    private KeyPair keyPair = null;
    private String serverName = null;
    private int timeout = ConnectionParameters.INFINITE_TIMEOUT;
    private int bufferSize = -1;
    private AddressFilter filter = new AllowAllAddressFilter();

    public SshParameters(String host, String userName, String password) {
        this(host, DEFAULT_PORT, userName, password);
    }

    public SshParameters(String host, int port, String userName, String password) {
        Assert.notNull(host);
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public SshParameters(SshParameters other) {
        Assert.notNull(other);
        this.host = other.host;
        this.port = other.port;
        this.userName = other.userName;
        this.password = other.password;
        this.keyFile = other.keyFile;
        this.passphrase = other.passphrase;
        this.keyPair = other.keyPair;
        this.serverName = other.serverName;
        this.timeout = other.timeout;
        this.bufferSize = other.bufferSize;
        this.filter = other.filter;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPortNumber(int port) {
        setPort(port);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public File getKeyFile() {
        return keyFile;
    }

    public void setKeyFile(File keyFile) {
        this.keyFile = keyFile;
    }

    public String getPassphrase() {
        return passphrase;
    }

    /**
     * Logs in with the private key of the file, enciphered with the passphrase (or null).
     */
    public void setPrivateKey(File keyFile, String passphrase) {
        this.keyFile = keyFile;
        this.passphrase = passphrase;
    }

    /**
     * Logs in with the key pair (a key of the keystore) in place of a key file.
     */
    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * @return the connection timeout in milliseconds (0: none)
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * @return the socket settings of a connection to the server
     */
    /** The socket send and receive buffer size, -1 for the system's. */
    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /** Decides whether the server's host key is accepted. */
    public AddressFilter getFilter() {
        return filter;
    }

    public void setFilter(AddressFilter filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    public ConnectionParameters getParameters() {
        ConnectionParameters parameters = new ConnectionParameters(host, port, timeout);
        if (bufferSize > 0) {
            parameters.setSendBuffer(bufferSize);
            parameters.setReceiveBuffer(bufferSize);
        }
        return parameters;
    }

    /**
     * The authentication data: user and password, and the key pair read from the key
     * file (RSA or DSA, decrypted with the passphrase) or the key pair set.
     */
    public ClientConfig getClientConfig() throws IOException {
        ClientConfig config = new ClientConfig(userName, password);
        config.setKeyPair(keyPair);
        if (keyFile != null) {
            byte[] keyData = IOTools.readFile(keyFile);
            String secret = passphrase == null ? "" : passphrase;
            try {
                config.setKeyPair(new RsaKeyPairDecoder().parseKeyPair(keyData, secret));
            } catch (CryptoException e) {
                try {
                    config.setKeyPair(new DsaKeyLoader().parseKeyPair(keyData, secret));
                } catch (CryptoException e2) {
                    throw new IOException(e2.getMessage());
                }
            }
        }
        return config;
    }
}
