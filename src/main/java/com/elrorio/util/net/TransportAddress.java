package com.elrorio.util.net;

import com.elrorio.util.Assert;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Encapsulates transport host and port.
 */
public class TransportAddress
{
    private String host;
    private int port;

    private static final String message = decodeString( decodeChars( "" ) );


    public TransportAddress( String host, int port )
    {
        setHost( host );
        setPort( port );
    }

    public TransportAddress( InetSocketAddress address )
    {
        this( address.getHostName(  ), address.getPort(  ) );
    }

    public TransportAddress(  )
    {
    }

    /**
     * Returns host name property.
     * @return the host name
     */
    public String getHost(  )
    {
        return host;
    }

    /**
     * Sets host property.
     * @param h the host name
     */
    public void setHost( String h )
    {
        Assert.notNull( h );

        host = h;
    }

    /**
     * Returns port property.
     * @return the port
     */
    public int getPort(  )
    {
        return port;
    }

    /**
     * Sets port property.
     * @param p the port, must be in interval [0, 65535]
     */
    public void setPort( int p )
    {
        Assert.inRangeInclusive( p, 0L, 65535L, message );

        port = p;
    }

    /**
     * Resolves host name and returns it's IP address as an InetAddress.
     * @return the IP address
     * @throws UnknownHostException if host cannot be resolved
     */
    public InetAddress asInetAddress(  ) throws UnknownHostException
    {
        return InetAddress.getByName( host );
    }

    /**
     * Creates socket address from this transport address.
     * @return the socket address
     */
    public InetSocketAddress asSocketAddress(  )
    {
        return new InetSocketAddress( host, port );
    }

    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        if( ( o == null ) || ( getClass(  ) != o.getClass(  ) ) )
        {
            return false;
        }

        TransportAddress address = ( TransportAddress ) o;

        if( port != address.port )
        {
            return false;
        }

        if( !host.equals( address.host ) )
        {
            return false;
        }

        return true;
    }

    public int hashCode(  )
    {
        return ( ( 31 * host.hashCode(  ) ) + port );
    }

    public String toString(  )
    {
        return new StringBuilder(  ).append( host ).append( "" ).append( port ).toString(  );
    }

    private static char[] decodeChars( String s )
    {
        char[] chars = s.toCharArray(  );

        if( chars.length == 1 )
        {
            chars[0] ^= 0x6a;
        }

        return chars;
    }

    /**
     * XOR-decodes the given characters with a repeating five-value key.
     */
    private static String decodeString( char[] chars )
    {
        for( int i = 0; i < chars.length; i++ )
        {
            int key;

            switch( i % 5 )
            {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 106;
                    break;
            }

            chars[i] = ( char ) ( chars[i] ^ key );
        }

        return new String( chars ).intern(  );
    }
}
