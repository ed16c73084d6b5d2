package com.elrorio.inet.ftp2;

import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * SocketConnection2
 */
public class SocketConnection2 implements Connection2
{
    private Socket socket;
    private ServerSocket serverSocket;
    private boolean compressed = false;
    private DeflaterOutputStream deflater = null;
    private InflaterInputStream inflater = null;
    private int localPortMin = -1;
    private int localPortMax = -1;
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;

    private static final String[] encodedStrings = {
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
    };

    /**
     * Binds to a local port and then listens for connections from
     * a remote host.
     *
     * @param port      Port to listen on.
     * @param backlog   Connection backlog passed to the server socket.
     * @param soTimeout Socket timeout.
     * @throws FtpException if there is a problem binding.
     * @throws IllegalStateException if already connected.
     */
    public void bind(int port, int backlog, int soTimeout) throws FtpException
    {
        ensureNotConnected();

        try
        {
            serverSocket = ServerSocketUtil.createServerSocket(port, backlog);
            serverSocket.setSoTimeout(soTimeout);
        }
        catch ( Exception ex )
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }


    public ServerSocket getServerSocket()
    {
        return serverSocket;
    }

    public Socket getSocket()
    {
        return socket;
    }

    public void accept(int soTimeOut, int soLinger) throws FtpException
    {
        ensureBound();
        ensureNotConnected();

        try
        {
            socket = serverSocket.accept();
            socket.setSoTimeout(soTimeOut);
            applyBufferSizes();

            if ( soLinger > 0 )
            {
                socket.setSoLinger(true, soLinger);
            }
            else
            {
                socket.setSoLinger(false, 0);
            }
        }
        catch ( IOException ex )
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Connects to a remote host.
     *
     * @param host      Hostname of remote host.
     * @param port      Port to connect on.
     * @param soTimeout Socket timeout.
     * @param soLinger  Time to wait for sending remaining data on close.
     * @throws FtpException if there is a problem connecting.
     * @throws IllegalStateException if already connected.
     */
    public void connect(String host, int port, int soTimeout, int soLinger) throws FtpException
    {
        ensureNotConnected();

        try
        {
            socket = TimedSocket.getSocket(host, port, soTimeout, localPortMin, localPortMax);
            socket.setSoTimeout(soTimeout);
            applyBufferSizes();

            if ( soLinger > 0 )
            {
                socket.setSoLinger(true, soLinger);
            }
            else
            {
                socket.setSoLinger(false, 0);
            }
        }
        catch ( Exception ex )
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Connects to a remote host.
     *
     * @param host           Hostname of remote host.
     * @param port           Port to connect on.
     * @param soTimeout      Socket timeout.
     * @param soLinger       Time to wait for sending remaining data on close.
     * @param proxyAddress   Address of proxy host through which to connect.
     * @param proxyPort      Port of proxy host.
     * @param proxyLogin     User ID for proxy host.
     * @param proxyPassword  Password for proxy host.
     * @param connectCommand CONNECT command used to connect.
     * @throws FtpException if there is a problem connecting.
     * @throws IllegalStateException if already connected.
     */
    public void connect(String host, int port, int soTimeout, int soLinger, String proxyAddress,
                        int proxyPort, String proxyLogin, String proxyPassword, String connectCommand)
                throws FtpException
    {
        ensureNotConnected();

        try
        {
            socket = TimedSocket.getSocket(host, port, soTimeout, proxyAddress, proxyPort, proxyLogin,
                                           proxyPassword, connectCommand);
            socket.setSoTimeout(soTimeout);
            applyBufferSizes();

            if ( soLinger > 0 )
            {
                socket.setSoLinger(true, soLinger);
            }
            else
            {
                socket.setSoLinger(false, 0);
            }

        }
        catch ( Exception ex )
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Closes any active connections or ServerSockets.
     */
    public void close()
    {
        closeStreams();
        closeServerSocket();
        closeSocket();
    }

    /**
     * @return <code>true</code> if a socket is connected.
     */
    public boolean isConnected()
    {
        return socket != null;
    }

    /**
     * @return InputStream of the socket, inflating if compression is enabled.
     * @throws FtpException
     */
    public InputStream getInputStream() throws FtpException
    {
        ensureConnected();

        try
        {
            if ( !compressed )
            {
                return socket.getInputStream();
            }

            inflater = new InflaterInputStream(socket.getInputStream());
            return inflater;
        }
        catch ( IOException ex )
        {
            throw new FtpException(ex.getMessage());
        }
    }

    /**
     * @return OutputStream of the socket, deflating if compression is enabled.
     * @throws FtpException
     */
    public OutputStream getOutputStream() throws FtpException
    {
        ensureConnected();

        try
        {
            if ( !compressed )
            {
                return socket.getOutputStream();
            }
            deflater = new DeflaterOutputStream(socket.getOutputStream());
            return deflater;
        }
        catch ( IOException ex )
        {
            throw new FtpException(ex.getMessage());
        }
    }

    /**
     * Returns the hostname of the local host.
     */
    public String getLocalHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch ( UnknownHostException ex )
        {
            return "";
        }
    }

    /**
     * Enables compression (uses <code>DeflaterOutputStream</code>).
     *
     * @param value <code>true</code> to use compression, <code>false</code>
     *              otherwise.
     */
    public void setCompressed(boolean value)
    {
        compressed = value;
    }

    public void setLocalPortMin(int port)
    {
        localPortMin = port;
    }

    public void setLocalPortMax(int port)
    {
        localPortMax = port;
    }

    /**
     * Binds to the first free local port of the range (any free port when
     * no range is given) and then listens for connections from a remote host.
     *
     * @param portMin   Lowest port of the range, 0 for none.
     * @param portMax   Highest port of the range, 0 for none.
     * @param soTimeout Socket timeout.
     * @throws FtpException if no port of the range can be bound.
     */
    public void listen(int portMin, int portMax, int soTimeout) throws FtpException
    {
        if ( (portMin <= 0) || (portMax < portMin) )
        {
            bind(0, 1, soTimeout);
            return;
        }

        FtpException failure = null;
        for ( int port = portMin; port <= portMax; port++ )
        {
            try
            {
                bind(port, 1, soTimeout);
                return;
            }
            catch ( FtpException ex )
            {
                failure = ex;
            }
        }
        throw failure;
    }

    /**
     * Sets the send buffer size of the sockets connected from now on.
     */
    public void setSendBufferSize(int size)
    {
        sendBufferSize = size;
    }

    /**
     * Sets the receive buffer size of the sockets connected from now on.
     */
    public void setReceiveBufferSize(int size)
    {
        receiveBufferSize = size;
    }

    private void applyBufferSizes() throws IOException
    {
        if ( sendBufferSize > 0 )
        {
            socket.setSendBufferSize(sendBufferSize);
        }
        if ( receiveBufferSize > 0 )
        {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
    }

    /**
     * Closes the <code>ServerSocket</code>.
     */
    private void closeServerSocket()
    {
        try
        {
            if ( serverSocket != null )
            {
                serverSocket.close();
            }
        }
        catch ( java.io.IOException ex )
        {
        }
        finally
        {
            serverSocket = null;
        }
    }    //closeServerSocket

    /**
     * Closes the <code>Socket</code>.
     */
    private void closeSocket()
    {
        try
        {
            if ( socket != null )
            {
                socket.close();
            }
        }
        catch ( java.io.IOException ex )
        {
        }
        finally
        {
            socket = null;
        }
    }

    /**
     * Closes compression streams.
     */
    private void closeStreams()
    {
        if ( compressed && deflater != null )
        {
            try
            {
                deflater.finish();
                deflater.close();
            }
            catch ( Exception ex )
            {
            }
            deflater = null;
        }
        else if ( compressed && inflater != null )
        {
            try
            {
                inflater.close();
            }
            catch ( Exception ex )
            {
            }
            inflater = null;
        }
    }

    /**
     * @throws IllegalStateException if not bound.
     */
    private void ensureBound()
    {
        if ( serverSocket == null )
        {
            throw new IllegalStateException(encodedStrings[1]);
        }
    }

    /**
     * @throws IllegalStateException if not connected.
     */
    private void ensureConnected()
    {
        if ( !isConnected() )
        {
            throw new IllegalStateException(encodedStrings[0]);
        }
    }

    /**
     * @throws IllegalStateException if already connected.
     */
    private void ensureNotConnected()
    {
        if ( isConnected() )
        {
            throw new IllegalStateException(encodedStrings[2]);
        }
    }

    private static char[] xorChars(String src)
    {
        char[] dst = src.toCharArray();
        if ( dst.length == 1 )
        {
            dst[0] ^= 0x00000045;
        }
        return dst;
    }

    private static String xorToString(char[] src)
    {
        char[] src2 = src;
        char[] dst = src2;

        char xorKey = 0;
        for ( int indexS = 0, end = src2.length; end > indexS; indexS++ )
        {
            switch ( indexS % 5 )
            {
                case 0:
                    xorKey = 0x0000002D;
                    break;
                case 1:
                    xorKey = 0x0000004E;
                    break;
                case 2:
                    xorKey = 0x0000004B;
                    break;
                case 3:
                    xorKey = 0x00000076;
                    break;
                default:
                    xorKey = 0x00000045;
                    break;
            }
            dst[indexS] ^= xorKey;
        }
        return new String(dst).intern();
    }

}
