/*
 * Holds the addresses and timeout used to open a connection, and checks each value in its setter:
 * the remote address must be non-null and the timeout non-negative, while the local address may be
 * null. Equality and hashing look only at the remote address, so descriptors that differ in local
 * address or timeout are still equal. The texts used by toString and by the timeout check are
 * built once at class load by decodeChars and decodeString, which XOR characters with a key that
 * cycles by index modulo five.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

/**
 * Connection parameters holder
 */
public class ConnectionDescriptor
{
    /**
     * May be null; the two-argument constructor leaves it null.
     */
    private TransportAddress localAddress;
    private TransportAddress remoteAddress;
    /**
     * Milliseconds; setTimeout keeps it non-negative.
     */
    private long timeout;

    /**
     * Index 3 is the assertion message for setTimeout; indexes 0, 2 and 1 are the labels toString
     * places before the local address, remote address and timeout.
     */
    private static final String[] strings = new String[] { decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ) };


    /**
     * Goes through the setters so the remote-address and timeout checks also apply at
     * construction.
     */
    public ConnectionDescriptor( TransportAddress localAddress, TransportAddress remoteAddress, long timeout )
    {
        setLocalAddress( localAddress );
        setRemoteAddress( remoteAddress );
        setTimeout( timeout );
    }

    public ConnectionDescriptor( TransportAddress remoteAddress, long timeout )
    {
        this( null, remoteAddress, timeout );
    }

    /**
     * Leaves remoteAddress null and timeout 0, so hashCode, and equals against another instance,
     * throw NullPointerException until setRemoteAddress is called.
     */
    public ConnectionDescriptor(  )
    {
    }

    /**
     * Returns local address property.
     * @return the local address 
     */
    public TransportAddress getLocalAddress(  )
    {
        return localAddress;
    }

    /**
     * Sets local address property.
     * @param l the local address
     */
    public void setLocalAddress( TransportAddress l )
    {
        localAddress = l;
    }

    /**
     * Returns remote address property.
     * @return the remote address
     */
    public TransportAddress getRemoteAddress(  )
    {
        return remoteAddress;
    }

    /**
     * Sets remote address property.
     * @param r the remote address
     */
    public void setRemoteAddress( TransportAddress r )
    {
        // Rejects null because equals and hashCode dereference remoteAddress.
        Assert.notNull( r );

        remoteAddress = r;
    }

    /**
     * Returns connection timeout in milliseconds.
     * @return the timeout 
     */
    public long getTimeout(  )
    {
        return timeout;
    }

    /**
     * Sets connection timeout in milliseconds.
     * @param t milliseconds before connection times out
     */
    public void setTimeout( long t )
    {
        // Zero passes; for example setTimeout(-1) fails the assertion, with strings[3] as its
        // message.
        Assert.greaterOrEqual( t, 0L, strings[3] );

        timeout = t;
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

        ConnectionDescriptor that = ( ConnectionDescriptor ) o;

        // Only the remote address is compared, matching hashCode; e.g. descriptors built as (a, r,
        // 100) and (null, r, 5000) are equal.
        return remoteAddress.equals( that.remoteAddress );
    }

    public int hashCode(  )
    {
        return remoteAddress.hashCode(  );
    }

    public String toString(  )
    {
        // A null local address is appended as the text "null" by StringBuilder.
        return new StringBuilder(  ).append( strings[0] ).append( localAddress ).append( strings[2] )
            .append( remoteAddress ).append( strings[1] ).append( timeout ).append( "" ).toString(  );
    }

    private static char[] decodeChars( String s )
    {
        char[] chars = s.toCharArray(  );

        if( chars.length == 1 )
        {
            // Only a one-character input gets this extra mask; longer inputs reach decodeString
            // unchanged.
            chars[0] ^= 0x3f;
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
                    key = 104;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 63;
                    break;
            }

            // For example, index 6 uses key 91 because 6 % 5 == 1.
            chars[i] = ( char ) ( chars[i] ^ key );
        }

        return new String( chars ).intern(  );
    }
}
