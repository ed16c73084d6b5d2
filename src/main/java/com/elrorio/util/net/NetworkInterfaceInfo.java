package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.EnumerationIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.adapters.Instance;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class that encapsulates information about host network interface.
 */
public class NetworkInterfaceInfo
{
    private String name;
    private String displayName;
    private String[] addresses;
    public static int counter;
    private static final String[] strings = new String[] { decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ) };


    /**
     * Returns array of host network interfaces.
     * @return the array of network interfaces
     * @throws SocketException if an I/O error occurs or interface address information cannot be accessed
     */
    public static NetworkInterfaceInfo[] getSystemInterfaces(  )
                               throws SocketException
    {
        CollectionAppender infos = CollectionAppender.listAppender(  );
        Algorithms.forEach(
            TransformIterator.adapt(
                EnumerationIterator.iterator( NetworkInterface.getNetworkInterfaces(  ) ),
                new NetworkInterfaceInfo.InfoGenerator(  ) ), infos );

        return ( NetworkInterfaceInfo[] ) Algorithms.toArray( infos.getCollection(  ),
            NetworkInterfaceInfo.class );
    }

    /**
     * Returns array of hosts' IPv4 and IPv6 addresses.
     * @return the array of host addresses
     * @throws SocketException if an I/O error occurs or interface address information cannot be accessed
     */
    public static String[] getSystemInetAddresses(  ) throws SocketException
    {
        return getSystemInetAddresses( new UnaryPredicate.True(  ) );
    }

    /**
     * Returns array of hosts' IPv4 addresses.
     * @return the array of host addresses
     * @throws SocketException if an I/O error occurs or interface address information cannot be accessed
     */
    public static String[] getSystemInet4Addresses(  ) throws SocketException
    {
        return getSystemInetAddresses( new Instance( Inet4Address.class ) );
    }

    /**
     * Returns array of hosts' IPv6 addresses.
     * @return the array of host addresses
     * @throws SocketException if an I/O error occurs or interface address information cannot be accessed
     */
    public static String[] getSystemInet6Addresses(  ) throws SocketException
    {
        return getSystemInetAddresses( new Instance( Inet6Address.class ) );
    }

    /**
     * Returns array of hosts' IPv4 and/or IPv6 addresses.
     * @param p used to filter which addresses to return.
     * @return the array of host addresses
     * @throws SocketException if an I/O error occurs or interface address information cannot be accessed
     */
    public static String[] getSystemInetAddresses( UnaryPredicate<InetAddress> p )
                               throws SocketException
    {
        int counter = NetworkInterfaceInfo.counter;
        CollectionAppender addresses = CollectionAppender.listAppender(  );

        for( final Iterator ns = EnumerationIterator.iterator( NetworkInterface.getNetworkInterfaces(  ) );
                ns.hasNext(  ); )
        {
            Algorithms.forEach(
                TransformIterator.adapt(
                    FilterIterator.iterator(
                        ( ( NetworkInterface ) ns.next(  ) ).getInetAddresses(  ), p ),
                    new NetworkInterfaceInfo.HostAddress(  ) ), addresses );

            if( counter != 0 )
            {
                break;
            }
        }

        return ( String[] ) Algorithms.toArray( addresses.getCollection(  ), String.class );
    }


    /**
     * Constructs NetworkInterfaceInfo.
     * @param n the name of the interface. (first name) as returned by the java.net.NetworkInterface API.
     * @param dn  displayed in administrator interfaces and can be localized.
     * @param a the array of addresses bound to this interface
     */
    public NetworkInterfaceInfo( String n, String dn, String[] a )
    {
        setName( n );
        setDisplayName( dn );
        setAddresses( a );
    }

    /**
     * Constructs NetworkInterfaceInfo.
     * @param n the name of the interface. (first name) as returned by the java.net.NetworkInterface API.
     * @param dn  displayed in administrator interfaces and can be localized.
     * @param a the addresses bound to this interface
     */
    public NetworkInterfaceInfo( String n, String dn, Collection<String> a )
    {
        this( n, dn, a.toArray( new String[a.size(  )] ) );
    }

    /**
     * Constructs NetworkInterfaceInfo.
     */
    public NetworkInterfaceInfo(  )
    {
    }

    /**
     * Returns the name of the interface. (first name) as returned by the java.net.NetworkInterface API.
     * @return the name
     */
    public String getName(  )
    {
        return name;
    }

    /**
     * Sets the name of the interface. (first name) as returned by the java.net.NetworkInterface API.
     * @param n the name
     */
    public void setName( String n )
    {
        Assert.notNull( n );

        name = n;
    }

    /**
     * Returns interface display name. This is displayed in administrator interfaces and can be localized.
     * @return the displayName value
     */
    public String getDisplayName(  )
    {
        return displayName;
    }

    /**
     * Sets interface display name. This is displayed in administrator interfaces and can be localized.
     * @param dn the displayName
     */
    public void setDisplayName( String dn )
    {
        Assert.notNull( dn );

        displayName = dn;
    }

    /**
     * Returns the addresses bound to this interface
     * @return addresses 
     */
    public String[] getAddresses(  )
    {
        return addresses;
    }

    /**
     * Sets the addresses bound to this interface
     * @param a addresses
     */
    public void setAddresses( String[] a )
    {
        Assert.notNull( a );

        addresses = a;
    }

    /**
     * Formats and returns properties of information as string.
     * @return the formatted result
     */
    public String toString(  )
    {
        return new StringBuilder(  ).append( strings[1] ).append( name ).append( '\'' ).append( strings[0] )
            .append( displayName ).append( '\'' ).append( strings[2] ).append( Arrays.toString( addresses ) )
            .append( "" ).toString(  );
    }

    private static char[] decodeChars( String s )
    {
        char[] chars = s.toCharArray(  );

        if( chars.length == 1 )
        {
            chars[0] ^= 0x6c;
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
                    key = 90;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 108;
                    break;
            }

            chars[i] = ( char ) ( chars[i] ^ key );
        }

        return new String( chars ).intern(  );
    }

    private static class InfoGenerator extends UnaryFunction<NetworkInterface, NetworkInterfaceInfo>
    {
        @Override
        public NetworkInterfaceInfo evaluate( NetworkInterface iface )
        {
            List addresses =
                Algorithms.copy( TransformIterator.iterator( iface.getInetAddresses(  ),
                        new NetworkInterfaceInfo.HostAddress(  ) ) );

            return new NetworkInterfaceInfo( iface.getName(  ),
                ( iface.getDisplayName(  ) != null ) ? iface.getDisplayName(  ) : iface.getName(  ), addresses );
        }
    }

    private static class HostAddress extends UnaryFunction<InetAddress, String>
    {
        @Override
        public String evaluate( InetAddress arg )
        {
            return arg.getHostAddress(  );
        }
    }
}
