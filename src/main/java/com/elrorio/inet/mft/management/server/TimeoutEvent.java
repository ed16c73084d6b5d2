/*
 * Collects a timeout value from policy handlers. Calling dispatch runs the inherited handler
 * iteration, and accept casts each handler to AccessPolicy and passes it this event. A handler
 * answers by calling setTimeout, which rejects negative values, stores the value and marks the
 * event handled. Callers then read the result with getTimeoutOr.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TimeoutEvent extends AbstractEvent {

    /**
     * Boxed so that null means no handler set a value, which keeps an explicit 0 distinct from an
     * unset timeout.
     */
    private Long timeout;

    private static final String assertionMessage = xorDecode(toXorChars(""));

    public TimeoutEvent(EventContext context) {
        super(context);
    }

    /**
     * If no handler answered, the caller's default comes back; a timeout of 0 that was set is
     * returned as 0.
     */
    public long getTimeoutOr(long defaultValue) {
        return (timeout != null) ? timeout : defaultValue;
    }

    public void setTimeout(long t) {
        Assert.greaterOrEqual(t, 0L, assertionMessage);
        this.timeout = new Long(t);
        this.setHandled();
    }

    public TimeoutEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((AccessPolicy)eventHandler).handle(this);
    }

    private static char[] toXorChars(String input) {
        char[] ca = input.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x4d;
        return ca;
    }


    /**
     * XORs each char in place with a key picked by index mod 5, for example index 5 uses key 64,
     * then interns the string.
     */
    private static String xorDecode(char[] ca) {
        for (int i = 0, j = ca.length; i < j; i++) {
            char k = 0;
            switch (i%5) {
                case 0: k = 64; break;
                case 1: k = 62; break;
                case 2: k = 96; break;
                case 3: k = 114; break;
                default: k = 77; break;
            }
            ca[i] ^= k;
        }

        return (new String(ca)).intern();
    }
}
