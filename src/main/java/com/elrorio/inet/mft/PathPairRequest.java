/*
 * Request that carries a non-null source and target path to PathPairRequestHandler handlers. Each
 * handler reports through the boolean from handle whether it took the request, and onNotHandled
 * throws RequestNotHandledException. toString joins the paths with two labels that the private XOR
 * routines build once at class load. Each path is followed by a quote, and the whole string is
 * closed by a brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class PathPairRequest implements Request<PathPairRequestHandler> {

    private final String source;
    private final String target;

    /**
     * In toString, index 1 comes before the source and index 0 before the target.
     */
    private static final String[] labels = { decryptString( decryptChars( "" ) ),
            decryptString( decryptChars( "" ) ) };

    public PathPairRequest( String source, String target ) {
        Assert.notNull( source );
        this.source = source;
        Assert.notNull( target );
        this.target = target;
    }

    public boolean accept( PathPairRequestHandler handler, EventContext context ) throws RequestException {
        return handler.handle( this, context );
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException( this );
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public String toString() {
        return ( labels[1] + source +
                '\'' +
                labels[0] + target +
                '\'' +
                '}' );
    }

    /**
     * Changes only a one-character input, XORing it here before decryptString XORs it again at
     * position 0.
     */
    private static char[] decryptChars( String value ) {
        char[] encrypted = value.toCharArray();
        if ( encrypted.length == 1 )
            encrypted[0] ^= 0x42;
        return encrypted;
    }

    /**
     * Mutates the passed array: character i is XORed with the key for i % 5, so position 7 takes
     * the case 2 key, as position 2 does. The result is interned.
     */
    private static String decryptString( char[] value ) {
        char[] decrypted = value;
        for ( int i = 0, len = decrypted.length; i < len; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 0x64;
                    break;
                case 1:
                    key = 0x4b;
                    break;
                case 2:
                    key = 0x48;
                    break;
                case 3:
                    key = 0x4e;
                    break;
                default:
                    key = 0x42;
                    break;
            }
            decrypted[i] ^= key;
        }
        return new String( decrypted ).intern();
    }

}
