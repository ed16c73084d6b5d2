/*
 * Represents a web request to delete the account's key, carrying its request and response contexts
 * through AccountMsg. When the message is dispatched, accept casts the handler it is given to
 * DeleteKeyMessage$Handler and calls handle, so only handlers implementing that interface may
 * receive it. The message name is built once, at class load, by passing a literal through prepare
 * and then decode.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteKeyMessage extends AccountMsg {

    
    private static final String name = decode(prepare(""));;

    public DeleteKeyMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteKeyMessage$Handler)handler).handle(this);
    }

    /**
     * Changes only a one-character input, XORing it with a single fixed mask; any other length
     * comes back unchanged, as the same array that decode then rewrites in place.
     */
    private static char[] prepare(final String str) {
        char[] cc = str.toCharArray();
        
        if (cc.length == 1)
            cc[0] ^= 0x60 - 0x00;
        
        return cc;
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decode(final char[] cc) {
        // Each character is XORed with a mask chosen by its position modulo 5, so positions 0, 5,
        // 10 and so on share one mask, and the result is interned.
        final int[] len = {cc.length};
        for(int i=0;len[0]>i;++i) {
            switch (i%5) {
            case 0: cc[i] ^= 0x61 - 0x4B; break;
            case 1: cc[i] ^= 0x23; break;
            case 2: cc[i] ^= 0x6A; break;
            case 3: cc[i] ^= 0x3B; break;
            default: cc[i] ^= 0x60 - 0x00;
            }
        }
        
        return new String(cc).intern();
    }
}
