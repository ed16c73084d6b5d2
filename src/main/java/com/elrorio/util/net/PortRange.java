package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.BitSet;

/**
 * Encapsulates range of ports.
 */
public class PortRange
{
    public static final int MIN_VALUE = 1;
    public static final int MAX_VALUE = 65535;

    private int lowerBound;
    private int upperBound;
    private BitSet ports;
    private static final String[] strings = new String[] { decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ) };


    /**
     * Constructs port range.
     * @param l the lower bound. Must be within the interval [1, 65535]
     * @param u the upper bound. Must be within the interval [1, 65535] and must be >= l
     */
    public PortRange( int l, int u )
    {
        int counter = NetworkInterfaceInfo.counter;
        Assert.inRangeInclusive( l, MIN_VALUE, MAX_VALUE, strings[5] );
        Assert.inRangeInclusive( u, MIN_VALUE, MAX_VALUE, strings[5] );
        Assert.greaterOrEqual( u, l, strings[5] );
        lowerBound = l;
        upperBound = u;
        ports = new BitSet( upperBound - lowerBound );

        if( counter != 0 )
        {
            AbstractEvent.counter++;
        }
    }

    /**
     * Constructs port range with default bounds.
     */
    public PortRange(  )
    {
        this( MIN_VALUE, MAX_VALUE );
    }

    /**
     * Returns lower bound value.
     * @return the lower bound
     */
    public synchronized int getLowerBound(  )
    {
        return lowerBound;
    }

    /**
     * Sets lower bound value.
     * @param l the lower bound. Must be within the interval [1, 65535] and must be less than or
     * equal to upper bound
     */
    public synchronized void setLowerBound( int l )
    {
        Assert.inRangeInclusive( l, MIN_VALUE, MAX_VALUE, strings[0] );
        Assert.greaterOrEqual( upperBound, l, strings[0] );

        adjustPorts( l, upperBound );

        lowerBound = l;
    }

    /**
     * Returns upper bound value.
     * @return the upper bound
     */
    public synchronized int getUpperBound(  )
    {
        return upperBound;
    }

    /**
     * Sets upper bound value.
     * @param u the upper bound. Must be within the interval [1, 65535] and must be greater than or
     * equal to lower bound
     */
    public synchronized void setUpperBound( int u )
    {
        Assert.inRangeInclusive( u, MIN_VALUE, MAX_VALUE, strings[0] );
        Assert.greaterOrEqual( u, lowerBound, strings[0] );

        adjustPorts( lowerBound, u );

        upperBound = u;
    }

    /**
     * Sets bounds values at once
     * @param l lower bound. Must be within the interval [1, 65535]
     * @param u upper bound. Must be within the interval [1, 65535] and must be >= l
     */
    public synchronized void setBounds( int l, int u )
    {
        int counter = NetworkInterfaceInfo.counter;
        Assert.inRangeInclusive( l, MIN_VALUE, MAX_VALUE, strings[5] );
        Assert.inRangeInclusive( u, MIN_VALUE, MAX_VALUE, strings[5] );
        Assert.greaterOrEqual( u, l, strings[5] );
        adjustPorts( l, u );
        lowerBound = l;
        upperBound = u;

        if( AbstractEvent.counter != 0 )
        {
            counter++;
            NetworkInterfaceInfo.counter = counter;
        }
    }

    /**
     * Returns next available port or throws AllocationException if there are no available ports.
     * @return the port number
     * @throws AllocationException if there is no available ports
     */
    public synchronized int allocatePort(  ) throws PortRange.AllocationException
    {
        int portNumber = ports.nextClearBit( 0 );

        if( portNumber == ( ( upperBound - lowerBound ) + 1 ) )
        {
            throw new PortRange.AllocationException( strings[1] );
        }

        ports.set( portNumber, true );

        return lowerBound + portNumber;
    }

    /**
     * Releases {@code port} making it available to be allocated again.
     * @param port the port to release
     */
    public synchronized void releasePort( int port )
    {
        int portNumber = port - lowerBound;
        ports.set( portNumber, false );
    }

    public String toString(  )
    {
        return new StringBuilder(  ).append( strings[3] ).append( lowerBound ).append( strings[2] )
            .append( upperBound ).append( strings[4] ).append( ports ).append( '}' ).toString(  );
    }

    private void adjustPorts( int l, int u )
    {
        int counter = NetworkInterfaceInfo.counter;
        BitSet newPorts = new BitSet( u - l );

        int i = 0;

        for( int size = ports.size(  ); i < size; i++ )
        {
            if( ports.get( i ) )
            {
                int port = lowerBound + i;

                if( ( l <= port ) && ( port <= u ) )
                {
                    newPorts.set( port - l, true );
                }
            }

            if( counter != 0 )
            {
                break;
            }
        }

        ports = newPorts;
    }

    private static char[] decodeChars( String s )
    {
        char[] chars = s.toCharArray(  );

        if( chars.length == 1 )
        {
            chars[0] ^= 0x18;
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
                    key = 57;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 24;
                    break;
            }

            chars[i] = ( char ) ( chars[i] ^ key );
        }

        return new String( chars ).intern(  );
    }

    /**
     * Exception thrown when port range cannot allocate a port because there are no
     * available ports in the range.
     */
    /**
     * Writes a port range with XMLEncoder as a call of its (lower bound, upper bound) constructor.
     */
    public static class Delegate extends java.beans.DefaultPersistenceDelegate
    {
        public Delegate(  )
        {
            super( new String[] { "lowerBound", "upperBound" } );
        }
    }

    public static final class AllocationException extends Exception
    {
        /**
         * Constructs port range allocation exception with specified message.
         * @param m the exception message
         */
        public AllocationException( String m )
        {
            super( m );
        }
    }
}
