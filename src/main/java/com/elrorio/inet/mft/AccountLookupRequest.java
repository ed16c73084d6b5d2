/*
 * Request that carries an account name to AccountLookupRequestHandler instances and returns the
 * Account that a handler finds. Each handler gets it through accept. A handler that resolves the
 * name stores the result with setAccount. onNotHandled throws RequestNotHandledException when no
 * handler takes it. toString joins the name and account with two labels that the private XOR
 * routines build once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public final class AccountLookupRequest implements Request<AccountLookupRequestHandler> {

    private final String name;

    private Account account;

    /**
     * Built during class initialisation by decryptChars and then decryptString. toString puts
     * index 1 before the name and index 0 before the account.
     */
    private static final String[] labels = { decryptString( decryptChars( "" ) ),
            decryptString( decryptChars( "" ) ) };

    public AccountLookupRequest( String name ) {
        Assert.notNull( name );
        this.name = name;
    }

    public boolean accept( AccountLookupRequestHandler handler, EventContext context ) throws RequestException {
        return handler.handle( this, context );
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException( this );
    }

    public String getName() {
        return name;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Null is rejected, so getAccount returns null only while no handler has set a result.
     */
    public void setAccount( Account account ) {
        Assert.notNull( account );
        this.account = account;
    }

    public String toString() {
        return ( labels[1] + name +
                '\'' +
                labels[0] + account +
                '}' );
    }

    /**
     * Changes a one-character input here, before decryptString XORs it again at position 0.
     */
    private static char[] decryptChars( String value ) {
        char[] encrypted = value.toCharArray();
        if ( encrypted.length == 1 )
            encrypted[0] ^= 0x24;
        return encrypted;
    }

    /**
     * Works in place on the given array: character i is XORed with a key chosen by i % 5, so
     * positions 0, 5 and 10 share one key. The result is interned.
     */
    private static String decryptString( char[] value ) {
        char[] decrypted = value;
        for ( int i = 0, len = decrypted.length; i < len; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 0x78;
                    break;
                case 1:
                    key = 0x53;
                    break;
                case 2:
                    key = 0x38;
                    break;
                case 3:
                    key = 0x3e;
                    break;
                default:
                    key = 0x24;
                    break;
            }
            decrypted[i] ^= key;
        }
        return new String( decrypted ).intern();
    }

    public static int instanceCount = 0;
}
