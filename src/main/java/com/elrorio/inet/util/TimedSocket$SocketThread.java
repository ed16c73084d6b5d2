package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * This class is used to create a new socket connection
 * in a thread.
 * This allows the method "getSocket" that hands off to this
 * class to run asynchronously of any sleep thread it fires off
 * to wait for a certain time period.
 */
class TimedSocket$SocketThread extends Thread {
    // The InetAddress to connect to.
    private InetAddress inet = null;
    // The port to connect to.
    private int port = 0;
    // the connection timeout.
    private int timeout = 0;
    // local address.
    private InetAddress local = null;
    // local port,
    private int localPort = 0;
    // connection being returned when created.
    private volatile Socket connection = null;
    // flag to indicate whether the connect loop is running.
    private boolean running = false;
    // send buffer in bytes, -1 does nothing.
    private int sendBuffer = -1;
    // receive buffer in bytes, -1 does nothing.
    private int receiveBuffer = -1;
    // exception that occurred or null.
    private IOException exception = null;
    // whether to use proxy.
    private boolean useProxy = false;
    private String proxyHostname;
    private int proxyPort = 1080;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyType = encodedStrings[0];
    private String host = null;

    /**
     * The sleep thread that times out the affairs of this thread.
     */
    private TimedSocket$SleepThread sleepThread = null;

    /**
     * Constructor.
     */
    public TimedSocket$SocketThread(InetAddress inet, int port, int timeout) {
        this.inet = inet;
        this.port = port;
        this.timeout = timeout;
    }

    public TimedSocket$SocketThread(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Constructor.
     */
    public TimedSocket$SocketThread(InetAddress inet, int port,
                                    int timeout, int sendBuffer,
                                    int recvBuffer) {
        this.inet = inet;
        this.port = port;
        this.timeout = timeout;
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = recvBuffer;
    }

    /**
     * Constructor.
     */
    public TimedSocket$SocketThread(InetAddress inet, int port,
                                    InetAddress local, int localPort,
                                    int timeout) {
        this.inet = inet;
        this.port = port;
        this.local = local;
        this.localPort = localPort;
        this.timeout = timeout;
    }

    /**
     * Constructor.
     */
    public TimedSocket$SocketThread(InetAddress inet, int port,
                                    InetAddress local, int localPort,
                                    int timeout, int sendBuffer,
                                    int recvBuffer) {
        this.inet = inet;
        this.port = port;
        this.local = local;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = recvBuffer;
    }

    public TimedSocket$SocketThread(InetAddress inet, int port,
                                    int timeout, String proxyHost,
                                    int proxyPort, String proxyUsername,
                                    String proxyPassword,
                                    String proxyType) {
        this(inet, port, timeout);
        this.useProxy = true;
        this.proxyHostname = proxyHost;
        this.proxyUsername = proxyUsername;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    public TimedSocket$SocketThread(String host, int port,
                                    int timeout, String proxyHost,
                                    int proxyPort, String proxyUsername,
                                    String proxyPassword,
                                    String proxyType) {
        this(host, port, timeout);
        this.useProxy = true;
        this.proxyHostname = proxyHost;
        this.proxyUsername = proxyUsername;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    @Override
    public void run() {
        Socket inner = null;

        // set running to true.
        running = true;

        // As long as we are connecting, keep trying.
        while (running) {
            try {
                if (local == null) {
                    if (!useProxy) {
                        inner = new Socket(inet, port);
                    } else {
                        inner = getSocketUsingProxy();
                    }
                    if (inner == null) {
                        continue;
                    }
                    setBufferSizes(inner);
                    running = false;
                } else {
                    inner = new Socket(inet, port, local, localPort);
                    setBufferSizes(inner);
                    running = false;
                }
            } catch (ConnectException e) {
                continue;
            } catch (IOException e) {
                exception = e;
                running = false;
            } catch (Exception e) {
                // map to IOException.
                e.printStackTrace();
                exception = new IOException(e.getMessage());
                running = false;
            }
            break;
        }

        // Set the connection last.
        connection = inner;

        // now stop the sleep thread to notify getSocket.
        sleepThread.setStop(true);
    }

    public Socket getSocketUsingProxy()
            throws Exception {

        Socket s = null;
        Proxy proxy = null;

        String sHost = null;

        if (proxyType == null) {
            proxyType = encodedStrings[0];
        }

        if (proxyType.equals(encodedStrings[1])) {
            ProxyHTTP pHTTP =
                    new ProxyHTTP(proxyHostname, proxyPort);
            pHTTP.setUserPasswd(proxyUsername, proxyPassword);
            proxy = pHTTP;
        } else if (proxyType.equals(encodedStrings[0])) {
            ProxySOCKS5 pS5 =
                    new ProxySOCKS5(proxyHostname, proxyPort);
            pS5.setUserPasswd(proxyUsername, proxyPassword);
            proxy = pS5;
        } else {
            throw new Exception(encodedStrings[2]);
        }

        try {
            sHost = (inet == null) ?
                    host : inet.getHostAddress();

            proxy.connect(null, sHost,
                    port, timeout);
            s = proxy.getSocket();
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Return whether we have actually connected to something.
     */
    public boolean isConnected() {
        if (connection == null) {
            return false;
        }

        return true;
    }

    /**
     * Return whether we are running.
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Use to set the running flag.
     */
    public void setRunning(boolean set) {
        this.running = set;
    }

    /**
     * If an exception occurred.
     */
    public boolean isError() {
        return (exception != null);
    }

    /**
     * Returns the connection if it has been fully created.
     */
    public Socket getSocket() {
        return this.connection;
    }

    /**
     * Returns the exception that occurred or null if it did not
     */
    public IOException getException() {
        return this.exception;
    }

    /**
     * Sets buffer sizes if set by the creator.
     */
    private void setBufferSizes(Socket con)
            throws SocketException {
        if (sendBuffer > 0) {
            con.setSendBufferSize(sendBuffer);
        }
        if (receiveBuffer > 0) {
            con.setReceiveBufferSize(receiveBuffer);
        }
    }

    /**
     * Package access only.
     */
    void setSleepThread(TimedSocket$SleepThread st) {
        sleepThread = st;
    }

    private static final String[] encodedStrings = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
    };

    private static char[] xorChars(String p) {
        char[] ca = p.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x1e;
        }
        return ca;
    }

    private static String xorToString(char[] ca) {
        int cal = ca.length;
        for (int i = 0; i < cal; i++) {
            int xi = 30;
            switch (i % 5) {
                case 0:
                    xi = 66;
                    break;
                case 1:
                    xi = 106;
                    break;
                case 2:
                    xi = 63;
                    break;
                case 3:
                    xi = 30;
                    break;
                case 4:
                    xi = 30;
                    break;
            }
            ca[i] ^= xi;
        }
        return new String(ca).intern();
    }
}
