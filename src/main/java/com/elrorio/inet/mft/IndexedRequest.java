/*
 * Domain-scoped event that carries a non-negative index and gathers a name for it from
 * IndexedEventHandler handlers. dispatch runs each handler through fillRecentEntries and then
 * calls assertHandled. setName both stores the name and marks the event handled, so it is the
 * usual way to satisfy that check.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ManagedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IndexedRequest extends ManagedEvent {

    private final int index;

    private String name;

    /**
     * Message for the index check, built at class load by the XOR routines below.
     */
    private static final String indexMessage = decryptString( decryptChars( "" ) );

    public IndexedRequest( Domain domain, int index ){
        super( domain );
        // Negative indexes fail here; zero is accepted.
        Assert.greaterOrEqual( index, 0L, indexMessage );
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        Assert.notNull( name );
        this.name = name;
        setHandled();
    }

    /**
     * assertHandled runs after every handler has been iterated, so any one of them calling setName
     * is enough.
     */
    public IndexedRequest dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept( EventHandler handler ) {
        ( (IndexedEventHandler) handler ).fillRecentEntries( this );
    }

    private static char[] decryptChars(java.lang.String value) {
        char[] encrypted = value.toCharArray();
        if (encrypted.length == 1) {
            encrypted[0] ^= 0x1b;
        }
        return encrypted;
    }

    /**
     * Changes the given array in place by XORing each character with a key chosen by its position
     * modulo 5, then interns the result.
     */
    private static String decryptString(char[] value) {
        char[] decrypted = value;
        for (int i = 0, len = decrypted.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x47; break;
                case 1: key = 0x0b; break;
                case 2: key = 0x15; break;
                case 3: key = 0x69; break;
                default: key = 0x1b; break;
            }
            decrypted[i] ^= key;
        }
        return new java.lang.String(decrypted).intern();
    }

}
