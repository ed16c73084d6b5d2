/*
 * An SMTP client that talks to the server over SSL, set up in one of two ways chosen by mode.
 * MODE_DIRECT opens an SslProxySocket that is secure from the start. MODE_TUNNEL opens a plain
 * SocketConnection, sends a command, then wraps the same socket in SSL and greets the server
 * again. Credentials, SSL context and proxy settings must be set before connect(), which reads
 * them all. disconnect() sends a closing command and releases the streams that connect() created.
 */
package com.elrorio.inet.smtp;

import com.elrorio.inet.client.ClientException;
import com.elrorio.inet.client.ProtocolClient;
import com.elrorio.inet.connection.SocketConnection;
import com.elrorio.inet.ssl.SslConnector;
import com.elrorio.inet.ssl.SslProxySocket;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

public class SecureSmtpClient extends ProtocolClient {
    
    
    /**
     * In direct mode this holds an SslProxySocket, and the casts in connect() rely on that; in
     * tunnel mode it holds a plain SocketConnection.
     */
    private SocketConnection transport = null;
    
    private SSLContext sslContext = null;
    
    /**
     * When both user and password are set, connect() passes these three to the key store loaders.
     */
    private String authUser = null;
    private String authPassword = null;
    private String authRealm = null;
    
    /**
     * When both user and password are set, connect() passes these three to the trust store
     * setters.
     */
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyDomain = null;
    private static final int DEFAULT_SOCKS_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decodeString(decodeChars(""));
    /**
     * A null socksHost means connect() sets no proxy on the transport.
     */
    private String socksHost = null;
    private int socksPort = DEFAULT_SOCKS_PORT;
    private String socksUser = null;
    private String socksPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    
    /**
     * MODE_DIRECT makes the link secure from the first byte; MODE_TUNNEL upgrades a plain link
     * after the greeting.
     */
    private int mode = MODE_DIRECT;
    
    public static final int MODE_DIRECT = 0;
    public static final int MODE_TUNNEL = 1;
    
    
    public static final int SECURE_PORT = 465;
    
    private static final String[] MESSAGES = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };
    
    public static int dispatchCount = 0;
    

/**
 * Uses SECURE_PORT, port 465, as the default.
 */
public SecureSmtpClient(String host) {
    
    this(host, SECURE_PORT);
    
}



public SecureSmtpClient(String host, int port) {
    
    super(host);
    
    int _jscJump = dispatchCount;

    setPort(port);
    

    if (_jscJump != 0) (AbstractEvent.dispatchDepth)++;
    
    
}


public void setCredentials(String authUser, String authPassword) {
    
    this.authUser = authUser;
    this.authPassword = authPassword;
}



public void setCredentialsWithRealm(String authUser, String authPassword, String authRealm) {
    
    this.authUser = authUser;
    this.authPassword = authPassword;
    this.authRealm = authRealm;
}


public void setMode(int mode) {
    
    this.mode = mode;
}


public int getMode() {
    
    return mode;
}


public void setSslContext(SSLContext sslContext) {
    
    this.sslContext = sslContext;
}


public void setProxyAuthentication(String proxyUser, String proxyPassword) {
    
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
}


public void setProxyCredentialsWithDomain(String proxyUser, String proxyPassword, String proxyDomain) {
    
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
    this.proxyDomain = proxyDomain;
}



@Override
public void setProxyCredentials(String socksUser, String socksPassword) {

    this.socksUser = socksUser;
    this.socksPassword = socksPassword;
}


@Override
public void setProxy(String host, int port) {
    
    this.socksHost = host;
    this.socksPort = port;
}


@Override
public void setProxyType(String proxyType) {
    
    this.proxyType = proxyType;
}


@Override
public void resetProxy() {
    
    // Restores the defaults. Because socksHost becomes null, later connects skip every proxy
    // setting.
    setProxyCredentials((String)null, (String)null);
    setProxy(null, DEFAULT_SOCKS_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);
}



@Override
public void connect() throws ClientException {
    
    String hostname = null;
    
    int _jscJump = dispatchCount;

    try {
        
        // Proxy settings, stores and the read timeout are all applied before connect(), because
        // they shape the handshake.
        if (mode == MODE_DIRECT) {
            
            transport = new SslProxySocket(host, port, connectTimeout, sslContext);
            
            if (socksHost != null) {
                
                transport.setProxyHost(socksHost, socksPort);
                transport.setProxyAuthentication(socksUser, socksPassword);
                transport.setProxyType(proxyType);
            }
            
            if ((proxyUser != null) && (proxyPassword != null)) {
                ((SslProxySocket)transport).setTrustStore(proxyUser, proxyPassword, proxyDomain);
            }
            
            if ((authUser != null) && (authPassword != null)) {
                ((SslProxySocket)transport).setKeyStore(authUser, authPassword, authRealm);
            }
            
            transport.setSoTimeout(soTimeout);
            ((SslProxySocket)transport).connect();
        }
        
        if ((mode != MODE_DIRECT) || (_jscJump != 0)) {
        
            transport = new SocketConnection(host, port, connectTimeout);
            
            if (socksHost != null) {
                
                transport.setProxyHost(socksHost, socksPort);
                transport.setProxyAuthentication(socksUser, socksPassword);
                transport.setProxyType(proxyType);
            }
            
            transport.setSoTimeout(soTimeout);
            transport.connect();
        }
        
        // The reader and writer are bound to the current socket streams, so tunnel mode must
        // rebuild them after wrapping.
        reader = new BufferedReader(new InputStreamReader(transport.getInputStream(), MESSAGES[0]));
        out = new BufferedOutputStream(transport.getOutputStream());
    
        fireConnected(host);
        
        // Reads the server's opening reply before any command is sent.
        readResponse();
        
        // A null or blank localName falls back to the machine's host name. If that lookup fails, a
        // fixed name is used.
        if ((localName == null) || (localName.trim().length() == 0)) {
            try {
                hostname = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                hostname = MESSAGES[4];
            }
        } else {
            hostname = localName;
        }
        
        // If the first greeting or its reply throws, the client retries once with the alternate
        // greeting command. A failure in the retry ends the whole connect.
        try {
            writeLine(out, MESSAGES[3] + hostname);
            readResponse();
        } catch (Exception e) {
            
            writeLine(out, MESSAGES[2] + hostname);
            readResponse();
        }
    
        if (mode == MODE_TUNNEL) {
            
            // The command goes over the plain link. SslConnector then wraps the same socket, so
            // the SMTP session continues on the encrypted channel.
            sendCommand(MESSAGES[1]);
            
            SslConnector sslc = new SslConnector(transport.getSocket(), sslContext);
            
            if ((proxyUser != null) && (proxyPassword != null)) {
                sslc.loadTrustStore(proxyUser, proxyPassword, proxyDomain);
            }
            
            if ((authUser != null) && (authPassword != null)) {
                sslc.loadKeyStore(authUser, authPassword, authRealm);
            }
            
            transport.setSocket(sslc.wrapSocket());
            
            reader = new BufferedReader(new InputStreamReader(transport.getInputStream(), MESSAGES[0]));
            out = new BufferedOutputStream(transport.getOutputStream());
            
            // The greeting is repeated over the new secure streams.
            writeLine(out, MESSAGES[3] + hostname);
            readResponse();
        }
        
    } catch (Exception e) {
        
        // Every failure in setup, I/O or handshake reaches the caller as a ClientException that
        // keeps the cause.
        e.printStackTrace();
        throw new ClientException(e.getMessage(), e);
    }
    

    // dispatchCount is static and so is shared by all instances. When AbstractEvent.dispatchDepth
    // is nonzero, it is set to the value read at the start plus one.
    if (AbstractEvent.dispatchDepth != 0) {
        _jscJump++;
        dispatchCount = _jscJump;
    }
    
}


@Override
public void disconnect() throws ClientException {
    
    // Only an open writer triggers the closing command. Nulling the streams afterwards makes a
    // second call skip the exchange, but fireDisconnected still runs on every call.
    synchronized (this) {
        
        try {
            
            if (out != null) {
                
                // The server's reply is read before the transport is closed. If either step
                // throws, the streams are not nulled.
                writeLine(out, MESSAGES[5]);
                readResponse();
                
                transport.close();
                
                out = null;
                reader = null;
                socket = null;
            }
        } catch (Exception cce) {
            throw new ClientException(cce.getMessage(), cce);
        }
    }
    
    fireDisconnected(host);
}


    private static char[] decodeChars(String text) { char[] chars = text.toCharArray(); int key = 35; if (chars.length == 1) chars[0] ^= key; return chars;}
    private static String decodeString(char[] chars) { int key = 35; int length; int i; for(i = 0, length = chars.length;i < length;i++) { switch(i % 5) {case 0: key = 78; break; case 1: key = 65; break; case 2: key = 88; break; case 3: key = 118; break; case 4: key = 35; break;} chars[i] ^= key;} return new String(chars).intern();}
}
