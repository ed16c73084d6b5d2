/*
 * Carries a non-negative count through the event context as a permission request. The constructor
 * rejects negative counts. request() first offers the request to the bound handlers, then lets a
 * denial surface to the caller as PermissionException. Bound handlers must be
 * ConnectionCountHandler instances, because accept casts to that type.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ConnectionCountRequest extends PermissionRequest {

    private final int count;

    /**
     * Message handed to the count assertion in the constructor.
     */
    private static final String logMessage = decodeString(xorChars(""));

    public ConnectionCountRequest(EventContext context, int count) {
        super(context);
        // A negative count fails this assertion, so getCount never returns a value below 0.
        Assert.greaterOrEqual(count, 0L, logMessage);
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Handlers run before the denial check, so they all get their say first; returning this lets a
     * caller chain getCount after approval.
     */
    public ConnectionCountRequest request() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConnectionCountHandler)eventHandler).handleConnectionCount(this);
    }

    private static char[] xorChars(String a) {
        char[] chars = a.toCharArray();
        if (chars.length == 1) chars[0] ^= 69;
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with one of five key values chosen by its index modulo 5 (index
        // 7 uses the third entry), and the result is interned.
        for (int i = 0, n = chars.length; i < n; i++) chars[i] ^= switch (i % 5) {
            case 0 -> 53;
            case 1 -> 80;
            case 2 -> 111;
            case 3 -> 110;
            default -> 69;
        };
        return (new String(chars)).intern();
    }

}
