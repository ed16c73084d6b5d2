/*
 * Asks handlers, each cast as RetryEventHandler, for a retry count. A handler answers with
 * setRetryCount, which accepts only values of zero or more and marks the event handled. dispatch
 * throws HandleException from assertHandled when no handler answered. The count reads 0 until it
 * is set.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class RetryCountEvent extends AbstractEvent {


    private int retryCount;


    public RetryCountEvent(EventContext context) {
        super(context);
    }


    public int getRetryCount() {
        return retryCount;
    }


    public void setRetryCount(int retryCount) {
        // The int is widened to long for the check, with s as the extra argument; for example, 3
        // passes and -1 fails the assertion, so nothing is stored and the event is not marked
        // handled.
        Assert.greaterOrEqual(retryCount, 0L, s);
        this.retryCount = retryCount;
        setHandled();
    }


    public RetryCountEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((RetryEventHandler) handler).onRetryEvent(this);
    }


    /**
     * XORs each char in place with a five-value repeating key, then interns the result.
     */
    private static String decodeString(char[] chars) {  // one part of deobfuscating constant string values
        for (int i = 0, l = chars.length; i < l; i++)
            chars[i] ^=
                i % 5 == 0 ? (char) 0x26 :
                (i % 5 == 1 ? (char) 0x60 :
                (i % 5 == 2 ? (char) 0x39 :
                (i % 5 == 3 ? (char) 0x79 : (char) 0x23)));
        return new String(chars).intern();
    }


    private static char[] decodeChars(String str) {  // other part: single-character strings get an extra xor
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= (char) 35;
        return chars;
    }

    /**
     * Built once when the class loads and used only as the extra argument to the assertion in
     * setRetryCount.
     */
    private static final String  s =
            decodeString(decodeChars(""));


}
