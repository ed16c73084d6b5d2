package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Provides methods for returning Sockets that throw
 * exceptions if they cannot be returned in a certain time period.
 */
public class TimedSocket {
    private static final String[] encodedStrings = {
            xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))};

    /**
     * Creates a socket with the specified address, port, local address,
     * local port, and timeout values.
     *
     * @param inet      the InetAddresss to connect to.
     * @param port      the port to connect to.
     * @param local     the local network interface to use to connect, null
     *                  to choose the default.
     * @param localPort the local port to use to connect, 0 to choose
     *                  any port.
     * @param timeout   the connection timeout.
     * @return a Socket.
     */
    public static Socket getSocket(InetAddress inet, int port,
                                   InetAddress local, int localPort,
                                   int timeout)
            throws IOException {
        Socket connection = null;

        if (versionWithThreads(System.getProperty(encodedStrings[0]))) {
            connection = waitForANewSocket(timeout,
                    new TimedSocket$SocketThread(inet, port, local, localPort,
                            timeout));
        } else {
            connection = (Socket)
                    createSpecialSocket(inet, port, timeout, 0, 0,
                            local, localPort);
        }

        return connection;
    }

    /**
     * Checks the version string against the prefixes that use the
     * threaded connection.
     *
     * @param versionString the version string to check.
     * @return true, if the specified version string starts with one of
     * the prefixes.
     */
    private static boolean versionWithThreads(String versionString) {
        boolean versionWithThreads = false;

        if (versionString.startsWith(encodedStrings[1]) ||
                versionString.startsWith(encodedStrings[2]) ||
                versionString.startsWith(encodedStrings[3]) ||
                versionString.startsWith(encodedStrings[4])) {
            versionWithThreads = true;
        }

        return versionWithThreads;
    }

    /**
     * Creates a socket with the specified address, port, local address,
     * local port, timeout, send buffer size, and receive buffer size values.
     *
     * @param inet          the InetAddresss to connect to.
     * @param port          the port to connect to.
     * @param local         the local network interface to use to connect, null
     *                      to choose the default.
     * @param localPort     the local port to use to connect, 0 to choose
     *                      any port.
     * @param timeout       the connection timeout.
     * @param recvBuffer    the receive buffer size in bytes, -1 to have
     *                      no effect on setting.
     * @param sendBuffer    the send buffer size in bytes, -1 to have
     *                      no effect on setting.
     * @return a Socket.
     */
    public static Socket getSocket(InetAddress inet, int port,
                                   InetAddress local, int localPort,
                                   int timeout, int sendBuffer,
                                   int recvBuffer)
            throws IOException {
        Socket connection = null;

        if (versionWithThreads(System.getProperty(encodedStrings[0]))) {
            connection = waitForANewSocket(timeout,
                    new TimedSocket$SocketThread(inet, port, local, localPort,
                            timeout, sendBuffer, recvBuffer));
        } else {
            connection = (Socket) createSpecialSocket(inet, port, timeout,
                    sendBuffer,
                    recvBuffer,
                    local, localPort);
        }

        return connection;
    }

    /**
     * Creates a Socket with the specified InetAddress, port, and
     * timeout values.
     *
     * @param inet    The InetAddress to connect to.
     * @param port    The port to connect to.
     * @param timeout The timeout period in milliseconds.
     * @return A new Socket.
     */
    public static Socket getSocket(InetAddress inet, int port, int timeout)
            throws IOException {
        Socket connection = null;

        if (versionWithThreads(System.getProperty(encodedStrings[0]))) {
            connection = waitForANewSocket(timeout,
                    new TimedSocket$SocketThread(inet, port, timeout));
        } else {
            connection = (Socket) createSpecialSocket(inet, port, timeout,
                    0, 0, null, 0);
        }

        return connection;
    }

    /**
     * This waits for a new socket for up to timeout milliseconds.
     *
     * @throws IOException
     */
    private static Socket waitForANewSocket(int timeout,
                                            TimedSocket$SocketThread socketThread)
            throws IOException {
        Socket connection = null;
        int wait = timeout;

        /* Create new SleepThread.
         * It ends the wait when the timeout is reached,
         * or is stopped by the socket thread when it is done.
         */
        TimedSocket$SleepThread sleepThread = new TimedSocket$SleepThread(false, timeout);
        socketThread.setSleepThread(sleepThread);

        // Start new thread to create a connection.
        socketThread.start();

        // Start the sleep thread.
        sleepThread.start();

        while (true) {
            // poll the thread to see if it connected.
            if (sleepThread.getStop()) {
                break;
            }
        }
        if (socketThread.isConnected()) {
            connection = socketThread.getSocket();
        } else if (socketThread.isError()) {
            IOException e = socketThread.getException();
            // Stop the socket thread.
            socketThread.setRunning(false);
            throw e;
        } else {
            // Timed out: stop the socket thread and report it.
            socketThread.setRunning(false);
            throw new InterruptedIOException(encodedStrings[13] +
                    wait +
                    encodedStrings[12]);
        }

        return connection;
    }

    /**
     * Creates a Socket with the specified address, port, timeout,
     * send buffer size, and receive buffer size values.
     *
     * @param inet    The InetAddress to connect to.
     * @param port    The port to connect to.
     * @param timeout The timeout period in milliseconds.
     * @return A new Socket.
     */
    public static Socket getSocket(InetAddress inet, int port,
                                   int timeout,
                                   int sendBuffer,
                                   int recvBuffer)
            throws IOException {
        Socket connection = null;

        if (versionWithThreads(System.getProperty(encodedStrings[0]))) {
            connection = waitForANewSocket(timeout,
                    new TimedSocket$SocketThread(inet, port, timeout, sendBuffer,
                            recvBuffer));
        } else {
            connection = (Socket) createSpecialSocket(inet, port, timeout,
                    sendBuffer, recvBuffer,
                    null, 0);
        }

        return connection;
    }

    /**
     * Create a connection using a proxy server and proxy specific args.
     */
    public static Socket getSocket(String host, int port,
                                   int timeout,
                                   String proxyHost,
                                   int proxyPort,
                                   String proxyUser,
                                   String proxyPW,
                                   String proxyType)
            throws IOException {

        Socket connection = null;

        if (versionWithThreads(System.getProperty(encodedStrings[0]))) {
            TimedSocket$SocketThread socketThread = null;
            try {
                InetAddress m = InetAddress.getByName(host);
                socketThread = new TimedSocket$SocketThread(m, port, timeout,
                        proxyHost,
                        proxyPort,
                        proxyUser, proxyPW,
                        proxyType);
            } catch (Exception e) {
                socketThread = new TimedSocket$SocketThread(host, port, timeout,
                        proxyHost,
                        proxyPort,
                        proxyUser, proxyPW,
                        proxyType);
            }

            connection = waitForANewSocket(timeout, socketThread);
        } else {
            InetAddress m = InetAddress.getByName(host);

            TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(m, port, timeout,
                    proxyHost,
                    proxyPort,
                    proxyUser,
                    proxyPW,
                    proxyType);

            try {
                connection = socketThread.getSocketUsingProxy();
                if (connection == null) {
                    throw new Exception(encodedStrings[11]);
                }
            } catch (Exception e) {
                // Remap to IOException.
                throw new IOException(e.getMessage());
            }
        }

        return connection;
    }

    /**
     * Creates a Socket with the specified hostname, port, and timeout values.
     *
     * @param host    The hostname to connect to.
     * @param port    The port to connect to.
     * @param timeout The timeout period in milliseconds.
     * @return A new Socket.
     */
    public static Socket getSocket(String host, int port, int timeout)
            throws IOException {
        InetAddress inet = InetAddress.getByName(host);
        return TimedSocket.getSocket(inet, port, timeout);
    }

    /**
     * Creates a Socket with the specified host, port, timeout,
     * send buffer size, and receive buffer size values.
     *
     * @param host    The hostname to connect to.
     * @param port    The port to connect to.
     * @param timeout The timeout period in milliseconds.
     * @return A new Socket.
     */
    public static Socket getSocket(String host, int port, int timeout,
                                   int sendBuffer,
                                   int recvBuffer)
            throws IOException {
        InetAddress inet = InetAddress.getByName(host);
        return TimedSocket.getSocket(inet, port, timeout,
                sendBuffer, recvBuffer);
    }

    /**
     * Creates the socket through reflection, optionally using the local
     * address and port, and sets its buffer sizes.
     */
    private static Socket createSpecialSocket(InetAddress inet,
                                              int port, int timeout,
                                              int sendBuffer,
                                              int recvBuffer,
                                              InetAddress lAddr,
                                              int lPort)
            throws IOException {
        Socket connection = null;

        try {
            Class socketClass = Class.forName(encodedStrings[7]);
            connection = (Socket) socketClass.newInstance();

            Class endpointType = Class.forName(encodedStrings[5]);
            Class[] parm2 = new Class[2];
            parm2[0] = endpointType;
            parm2[1] = Integer.TYPE;

            Class hostType = Class.forName(encodedStrings[10]);
            Class[] sparm = new Class[2];
            sparm[0] = hostType;
            sparm[1] = Integer.TYPE;

            Class endpointClass = Class.forName(encodedStrings[6]);
            Constructor endpointConstructor =
                    endpointClass.getConstructor(sparm);

            Object[] oparm = new Object[2];
            Object localEndpoint;
            if (lAddr != null) {
                oparm[0] = lAddr;
                oparm[1] = new Integer(lPort);

                localEndpoint = endpointConstructor.newInstance(oparm);

                Object[] arr = new Object[1];
                arr[0] = localEndpoint;
                Class[] parm1 = new Class[1];
                parm1[0] = endpointType;

                socketClass.getMethod(encodedStrings[9],
                        parm1).invoke(connection, arr);
            }

            oparm[0] = inet;
            oparm[1] = new Integer(port);

            Object remoteEndpoint = endpointConstructor.newInstance(oparm);

            Object[] mparm = new Object[2];
            mparm[0] = remoteEndpoint;
            mparm[1] = new Integer(timeout);

            socketClass.getMethod(encodedStrings[8],
                    parm2).invoke(connection, mparm);

            if (sendBuffer > 0) {
                connection.setSendBufferSize(sendBuffer);
            }
            if (recvBuffer > 0) {
                connection.setReceiveBufferSize(recvBuffer);
            }
        } catch (Exception e) {
            // Remap to IOException.
            throw new IOException(e.getMessage());
        }

        return connection;
    }

    private static char[] xorChars(String p) {
        char[] ca = p.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x2a;
        }
        return ca;
    }

    private static String xorToString(char[] ca) {
        int cal = ca.length;
        for (int i = 0; i < cal; i++) {
            int xi = 42;
            switch (i % 5) {
                case 1:
                    xi = 92;
                    break;
                case 2:
                    xi = 11;
                    break;
                case 3:
                    xi = 60;
                    break;
                case 4:
                    xi = 42;
                    break;
                case 0:
                    xi = 51;
                    break;
            }
            ca[i] ^= xi;
        }
        return new String(ca).intern();
    }
}
