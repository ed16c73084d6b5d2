/*
 * Opens an SSL connection for the current request and fills the inherited socket and stream
 * fields. With no proxy the connection goes straight to the target; with a proxy, SSL is layered
 * over a plain socket to it after a request-reply exchange. The SSL socket factory is built lazily
 * the first time connect needs it, then reused. It comes from the protocol, algorithm, key
 * managers and trust managers, so setKeyStore and setTrustStore must run before the first connect
 * to affect it. Registered handshake listeners are attached to each new socket before its
 * handshake starts.
 */
package com.elrorio.inet.ssl2;

import com.elrorio.inet.http.HttpConnection2;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.AbstractEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

public class SslProxyConnection extends HttpConnection2
{

    /**
     * Cached after first use; setSocketFactory can supply one, or set it back to null so the next
     * connect rebuilds it.
     */
    private SSLSocketFactory socketFactory;
    private SSLSession session;
    protected static final String DEFAULT_PROTOCOL = xorToString(xorToChars(""));
    protected static final String DEFAULT_ALGORITHM = xorToString(xorToChars(""));
    protected static final String DEFAULT_KEYSTORE_TYPE = xorToString(xorToChars(""));
    /**
     * protocol names the SSLContext, while algorithm is passed to both KeyManagerFactory and
     * TrustManagerFactory.
     */
    protected String protocol;
    protected String algorithm;
    private String trustStorePath;
    private String trustStorePassword;
    private String trustStoreType;
    private String keyStorePath;
    private String keyStorePassword;
    private String keyStoreType;
    protected KeyManager keyManagers[];
    protected TrustManager trustManagers[];
    private Vector handshakeListeners;
    public static boolean debugMode = false;
    /**
     * Text pieces used by connect and the store setters, chosen by index; each is built with the
     * same two XOR steps as the constants above.
     */
    private static final String messages[] = {
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), 
        xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars(""))
    };

    public SslProxyConnection()
    {
        socketFactory = null;
        protocol = DEFAULT_PROTOCOL;
        algorithm = DEFAULT_ALGORITHM;
        trustStorePath = null;
        trustStorePassword = null;
        trustStoreType = DEFAULT_KEYSTORE_TYPE;
        keyStorePath = null;
        keyStorePassword = null;
        keyStoreType = DEFAULT_KEYSTORE_TYPE;
        keyManagers = null;
        trustManagers = defaultTrustManagers();
        // Vector synchronizes each call on its own. connect iterates it while holding this
        // object's lock, which addHandshakeCompletedListener2 also takes.
        handshakeListeners = new Vector();
    }

    @Override
    protected void connect()
        throws IOException
    {
        boolean debug = debugMode;
        synchronized(this)
        {
            URLParser urlparser = new URLParser(currentRequest.getUrl());
            String host = urlparser.getHost();
            int port = urlparser.getPort();
            // A port of -1 means the URL carries none, so the SSL default of 443 is used.
            if(port == -1)
                port = 443;
            Socket proxySocket = null;
            byte request[] = null;
            if(getProxyHost() != null)
            {
                // These three setProperty calls change JVM-wide system properties, visible to
                // every other connection in the process, before the proxy socket is opened.
                System.setProperty(messages[5], messages[7]);
                System.setProperty(messages[11], getProxyHost());
                System.setProperty(messages[0], (new String("" + getProxyPort())));
                // Plain TCP socket to the proxy; SSL is added on top of it only after the reply
                // below passes the status check.
                proxySocket = new Socket(getProxyHost(), getProxyPort());
                OutputStream proxyOutput = proxySocket.getOutputStream();
                StringBuffer stringbuffer = new StringBuffer();
                // The request carries the target host and port from the URL, joined with
                // messages[4] and messages[9].
                stringbuffer.append(messages[4] + host + "" + port + messages[9]);
                // When proxy credentials are set, they are sent in place of the user-agent line;
                // otherwise the platform HttpURLConnection user agent is sent.
                if(getProxyAuthorization() != null)
                {
                    stringbuffer.append(messages[12] + getProxyAuthorization() + messages[1]);
                    if(debug)
                    {
                        AbstractEvent.dispatchDepth++;
                        stringbuffer.append(messages[12] + HttpURLConnection.userAgent + messages[1]);
                    }
                } else
                {
                    stringbuffer.append(messages[12] + HttpURLConnection.userAgent + messages[1]);
                }
                try
                {
                    // Encodes with the charset named by messages[6], falling back to the platform
                    // default if that charset is unsupported; the status line below is decoded the
                    // same way.
                    request = stringbuffer.toString().getBytes(messages[6]);
                }
                catch(UnsupportedEncodingException ex)
                {
                    request = stringbuffer.toString().getBytes();
                }
                proxyOutput.write(request);
                proxyOutput.flush();
                String statusLine = null;
                // Only the first 200 bytes of the first reply line are kept; longer lines are cut
                // there.
                byte statusBuffer[] = new byte[200];
                int length = 0;
                boolean lineEnded = false;
                int newlines = 0;
                InputStream proxyInput = proxySocket.getInputStream();
                // Reads the proxy reply up to an empty line, keeping only its first line
                do
                {
                    // Any byte other than CR or LF resets the count. For the reply "AB\r\n\r\n", A
                    // and B are stored and the first LF ends the line (newlines 1). CR is skipped,
                    // the second LF makes newlines 2, and the loop exits.
                    if(newlines >= 2)
                        break;
                    int ch = proxyInput.read();
                    // End of stream before the blank line aborts the connect with an IOException.
                    if(ch < 0)
                        throw new IOException(messages[3]);
                    if(ch == 10)
                    {
                        lineEnded = true;
                        newlines++;
                        if(!debug)
                            continue;
                    }
                    if(ch != 13)
                    {
                        newlines = 0;
                        if(!lineEnded && length < statusBuffer.length)
                            statusBuffer[length++] = (byte)ch;
                    }
                } while(!debug);
                try
                {
                    statusLine = new String(statusBuffer, 0, length, messages[6]);
                }
                catch(UnsupportedEncodingException ex)
                {
                    statusLine = new String(statusBuffer, 0, length);
                }
                // The case-insensitive check only needs messages[2] somewhere in the first line; a
                // reply without it throws, naming the proxy host and port.
                if(statusLine.toLowerCase().indexOf(messages[2]) == -1)
                    throw new IOException(messages[8] + getProxyHost() + "" + getProxyPort());
                if(socketFactory == null)
                    try
                    {
                        // Built from the current keyManagers and trustManagers on first use; any
                        // failure is rethrown as IOException carrying only the cause's message.
                        socketFactory = createSslContext().getSocketFactory();
                    }
                    catch(Exception exception)
                    {
                        throw new IOException(messages[10] + exception.getMessage());
                    }
                // Layers SSL over the existing proxy socket for the target host and port; the
                // final true makes closing the SSL socket close the proxy socket too.
                socket = (SSLSocket)socketFactory.createSocket(proxySocket, host, port, true);
            }
            if(getProxyHost() == null || debug)
            {
                if(socketFactory == null)
                    try
                    {
                        socketFactory = createSslContext().getSocketFactory();
                    }
                    catch(Exception exception1)
                    {
                        throw new IOException(messages[10] + exception1.getMessage());
                    }
                // Without a proxy, the factory opens its own socket straight to the target host
                // and port.
                socket = (SSLSocket)socketFactory.createSocket(host, port);
            } 
            // Listeners are attached before startHandshake so they are told about this handshake;
            // ones added later only reach the next connect.
            int index = 0;
            do
            {
                if(index >= handshakeListeners.size())
                    break;
                HandshakeCompletedListener handshakecompletedlistener = (HandshakeCompletedListener)handshakeListeners.get(index);
                ((SSLSocket)socket).addHandshakeCompletedListener(handshakecompletedlistener);
                index++;
            } while(!debug);
            ((SSLSocket)socket).startHandshake();
            // startHandshake above runs the handshake to completion before returning, so these
            // streams and the session belong to a finished handshake.
            output = socket.getOutputStream();
            input = socket.getInputStream();
            // Kept for getSession2, which returns null until a connect has succeeded.
            session = ((SSLSocket)socket).getSession();
        }
    }

    public SSLSession getSession2()
    {
        return session;
    }

    public void addHandshakeCompletedListener2(HandshakeCompletedListener handshakecompletedlistener)
    {
        synchronized(this)
        {
            handshakeListeners.addElement(handshakecompletedlistener);
        }
    }

    public void removeHandshakeCompletedListener(HandshakeCompletedListener handshakecompletedlistener)
    {
        // Removal affects only later connects; a socket already built keeps the listeners it was
        // given.
        handshakeListeners.removeElement(handshakecompletedlistener);
    }

    public void setSocketFactory(SSLSocketFactory sslsocketfactory)
    {
        // Replacing the factory affects only the next connect; passing null makes connect rebuild
        // one from the current managers.
        socketFactory = sslsocketfactory;
    }

    public SSLSocketFactory getSocketFactory2()
    {
        return socketFactory;
    }

    public void setTrustStore(String path, String password)
        throws HttpException
    {
        setTrustStore(path, password, DEFAULT_KEYSTORE_TYPE);
    }

    public void setTrustStore(String path, String password, String type)
        throws HttpException
    {
        // Fields are set before loading, so on failure they hold the new path and type while
        // trustManagers keeps its previous value.
        trustStorePath = path;
        trustStorePassword = password;
        trustStoreType = type;
        // A null type falls back to DEFAULT_KEYSTORE_TYPE.
        if(trustStoreType == null)
            trustStoreType = DEFAULT_KEYSTORE_TYPE;
        try
        {
            KeyStore keystore = KeyStore.getInstance(trustStoreType);
            // A null password throws NullPointerException inside the try, so it surfaces as
            // HttpException, like a missing file or a wrong password.
            keystore.load(new FileInputStream(trustStorePath), trustStorePassword.toCharArray());
            TrustManagerFactory trustmanagerfactory = TrustManagerFactory.getInstance(algorithm);
            trustmanagerfactory.init(keystore);
            // Takes effect only if no socket factory is cached yet, since connect reuses an
            // existing factory.
            trustManagers = trustmanagerfactory.getTrustManagers();
        }
        catch(Exception exception)
        {
            throw new HttpException(messages[13], exception);
        }
    }

    public void setKeyStore(String path, String password)
        throws HttpException
    {
        setKeyStore(path, password, DEFAULT_KEYSTORE_TYPE);
    }

    public void setKeyStore(String path, String password, String type)
        throws HttpException
    {
        boolean debug = debugMode;
        // As in setTrustStore, the fields change even when loading fails, and keyManagers then
        // keeps its old value.
        keyStorePath = path;
        keyStorePassword = password;
        keyStoreType = type;
        if(keyStoreType == null)
            keyStoreType = DEFAULT_KEYSTORE_TYPE;
        try
        {
            KeyStore keystore = KeyStore.getInstance(keyStoreType);
            keystore.load(new FileInputStream(keyStorePath), keyStorePassword.toCharArray());
            KeyManagerFactory keymanagerfactory = KeyManagerFactory.getInstance(algorithm);
            // The same password opens the keystore and unlocks its private keys; keys under a
            // different password make init fail, which is reported as HttpException.
            keymanagerfactory.init(keystore, keyStorePassword.toCharArray());
            keyManagers = keymanagerfactory.getKeyManagers();
        }
        catch(Exception exception)
        {
            throw new HttpException(messages[14], exception);
        }
        if(AbstractEvent.dispatchDepth != 0)
            debugMode = !debug;
    }

    // null makes SSLContext use the platform's default trust managers
    protected static TrustManager[] defaultTrustManagers()
    {
        return null;
    }

    private SSLContext createSslContext()
        throws Exception
    {
        // Each call makes a new context from the current protocol and managers; null manager
        // arrays let SSLContext.init pick its defaults.
        SSLContext sslcontext = SSLContext.getInstance(protocol);
        sslcontext.init(keyManagers, trustManagers, new SecureRandom());
        return sslcontext;
    }

    // First step of decoding an obfuscated string
    private static char[] xorToChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            // A one-character input gets this extra XOR with 0x65 before the positional key is
            // applied to it.
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Second step of decoding an obfuscated string: XOR with a repeating 5-value key
    private static String xorToString(char chars[])
    {
        int length = chars.length;
        for(int index = 0; length > index; index++)
        {
            char c = chars[index];
            int key;
            // The key depends on position modulo 5: index 0 uses 113, 1 uses 85, 2 uses 104, 3
            // uses 115, 4 uses 101, and index 6 wraps to 6 % 5 = 1, key 85.
            switch(index % 5)
            {
            case 0: 
                key = 113;
                break;

            case 1: 
                key = 85;
                break;

            case 2: 
                key = 104;
                break;

            case 3: 
                key = 115;
                break;

            default:
                key = 101;
                break;
            }
            chars[index] = (char)(c ^ key);
        }

        // Interning returns the JVM's canonical instance, so equal results share one String
        // object.
        return (new String(chars)).intern();
    }
}
