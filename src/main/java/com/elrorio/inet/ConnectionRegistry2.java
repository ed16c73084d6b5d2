/*
 * Keeps a synchronized list of ForwardedConnection objects and turns channel-open requests into
 * reply messages. The request data is parsed for an integer id, and the registered connection
 * whose port equals that id opens the channel; any failure becomes a ChannelOpenFailure.
 * getConnection looks up a connection by port and registers a new one when the lookup yields null,
 * and unregister removes one. Iteration over the shared list holds the list's own lock.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConnectionRegistry2 implements RequestHandlerFactory
{
    /**
     * Assigned in the static block using the same char transform as the strings field.
     */
    public static final String DEFAULT_NAME;
    /**
     * Single add and remove calls lock the list internally. Iterating over it requires an explicit
     * synchronized block on the list, as findConnection does.
     */
    private final List connections = Collections.synchronizedList(new ArrayList());

    private static final String strings = xorString(xorChars(""));

    static
    {
        DEFAULT_NAME = xorString(xorChars(""));
    }

    /**
     * Any exception, such as unreadable request data or an id with no matching connection, becomes
     * a ChannelOpenFailure for the sender's channel with code 1 and two empty strings.
     */
    public Message createHandler(RequestInfo info, ConnectionManager connectionManager)
    {
        try
        {
            return findConnection(readCommandId(info)).openChannel(info);
        }
        catch (Exception e)
        {
            return new ChannelOpenFailure(info.getSenderChannel(), 1L, "", "");
        }
    }

    /**
     * Reads and discards a leading byte-array field of the request data, then returns the int that
     * follows it, so the id is the second field.
     */
    private int readCommandId(RequestInfo info) throws IOException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(info.getData());
        ByteArrayCodec.read(in);
        return LongCodec.readInt(in);
    }

    /**
     * Scans the list linearly under its lock, and the first connection whose port equals id wins.
     * When no connection matches, it throws ChannelException whose message is the strings value
     * followed by the id.
     */
    private ForwardedConnection findConnection(int id) throws ChannelException
    {
        synchronized (connections)
        {
            for (Iterator it = connections.iterator(); it.hasNext();)
            {
                ForwardedConnection connection = (ForwardedConnection) it.next();
                if (id == connection.getPort())
                    return connection;
            }
        }
        throw new ChannelException(strings + id);
    }

    /**
     * The lookup uses the port alone; the address is passed only when building a new connection,
     * and ChannelException from findConnection propagates to the caller.
     */
    public ForwardedConnection getConnection(InetAddress address, int port, ConnectionManager connectionManager) throws IOException, ChannelException
    {
        ForwardedConnection connection = findConnection(port);
        if (connection == null)
        {
            connection = new ForwardedConnection(address, port, connectionManager);
            register(connection);
        }
        return connection;
    }

    /**
     * Rejects null through Assert; the same connection can be added more than once, because
     * nothing checks for duplicates.
     */
    private void register(ForwardedConnection connection)
    {
        Assert.notNull(connection);
        connections.add(connection);
    }

    /**
     * Rejects null; List.remove drops only the first element equal to the argument.
     */
    public void unregister(ForwardedConnection connection)
    {
        Assert.notNull(connection);
        connections.remove(connection);
    }

    /**
     * Alters only an input of exactly one char, XORing it with the same constant that xorString's
     * last case uses, before xorString runs.
     */
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\u0011';
        return chars;
    }

    /**
     * XORs each char with one of five constants picked by index mod 5, for example index 4 gives 4
     * % 5 = 4, the default case, and interns the result.
     */
    private static String xorString(char[] chars)
    {
        for (int i = 0, n = chars.length; i < n; ++i)
        {
            switch (i % 5)
            {
                case 0: {
                    chars[i] ^= 'r';
                    break;
                }
                case 1: {
                    chars[i] ^= '8';
                    break;
                }
                case 2: {
                    chars[i] ^= 'N';
                    break;
                }
                case 3: {
                    chars[i] ^= ',';
                    break;
                }
                default: {
                    chars[i] ^= '\u0011';
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
