/*
 * Service that answers each RangeRequest in its domain by setting the request's to-id to a fixed
 * count given at construction. The constructor checks the count, logs its state and then attaches
 * itself, so the instance takes requests as soon as it is built. unbindEvents detaches it again in
 * reverse order. Log and assertion messages come from a static table that is built once when the
 * class loads.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ExchangeRequestHandler;
import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

import java.util.logging.Level;

public class IntValueNotifier extends BaseService implements ExchangeRequestHandler {
    private final int count;
    private static final String[] strings;
    static {
        String[] strs = new String[4];
        strs[3] = decode(xorToChars(""));
        strs[2] = decode(xorToChars(""));
        strs[1] = decode(xorToChars(""));
        strs[0] = decode(xorToChars(""));
        strings = strs;
    }


    /**
     * count is stored before logState runs, because the CONFIG log line calls toString, which
     * reads count.
     */
    public IntValueNotifier(Domain domain, int count) {
        super(domain);
        // Negative counts are rejected through Assert.greaterOrEqual against 0.
        Assert.greaterOrEqual(count, 0L, strings[3]);
        this.count = count;
        logState();
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Boxes count and sets it as the request's to-id; the context is not read and the same value
     * is given to every request.
     */
    public void processRequest(RangeRequest r, EventContext c) throws RequestException {
        r.setToId(Integer.valueOf(count));
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return strings[1] + count + strings[2] + super.toString();
    }

    /**
     * Registers for RangeRequest after the base class binding; unbindEvents undoes these steps in
     * the opposite order.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.attach(this, RangeRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.detach(this, RangeRequest.class);
        super.unbindEvents();
    }

    /**
     * Each message is built only if its level is enabled, so toString is not called when CONFIG
     * logging is off.
     */
    private void logState() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, strings[0]);
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    /**
     * A one-char input has that char XORed with a fixed constant; empty or longer inputs pass
     * through unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants picked by its index mod 5, then interns
     * the resulting string.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mod5 = index % 5;
            switch(mod5) {
                case 1:
                    chars[index] ^= 0x0023;
                    break;
                case 2:
                    chars[index] ^= 0x005c;
                    break;
                case 3:
                    chars[index] ^= 0x0049;
                    break;
                case 0:
                    chars[index] ^= 0x0059;
                    break;
                default:
                    chars[index] ^= 0x001e;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
