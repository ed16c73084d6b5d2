/*
 * Rejects new connections from a client IP while its count of open connections is above a
 * configured maximum. Connect and disconnect events keep one Counter per address in a map. A
 * Counter is created on an address's first connect and dropped when it falls back to zero. The
 * access check only reads that map and throws RequestFailure for an address over the limit. All
 * map access runs under the instance lock, and unbindEvents removes the three registrations that
 * bindEvents makes.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessCheckHandler;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class IpConnectionLimit
        extends BaseService
        implements AccessCheckHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    private final int maxConnections;
    /**
     * Maps address strings from InetTools.getIP to Counter; a missing key means the address has no
     * open connections.
     */
    private final Map connectionCounts;

    public IpConnectionLimit(Domain domain, int maxConnections) {
        super(domain);
        // The limit must be zero or more; Assert fails otherwise, before any state is created.
        Assert.greaterOrEqual(maxConnections, 0L, encodedStrings[2]);
        this.maxConnections = maxConnections;
        this.connectionCounts = new HashMap();
        this.logger.log(Level.INFO, encodedStrings[1] + this.eventContext);
        this.bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public int getMaxConnections() {
        return this.maxConnections;
    }

    public void handleAccessCheck(AccessCheckEvent accessCheckEvent, EventContext eventContext) throws Request.RequestException {
        // Only new connections are checked; other access checks return without reading the map.
        if (accessCheckEvent.isNewConnection()) {
            String ip = InetTools.getIP(accessCheckEvent.getClientIP());
            synchronized (this) {
                Counter counter = this.getCounter(ip);
                // Strictly greater: with maxConnections 2, a count of 2 passes and 3 is refused.
                // An address with no counter always passes.
                if (counter != null && counter.getValue() > this.maxConnections) {
                    throw new RequestFailure(accessCheckEvent, encodedStrings[0]);
                }

            }

        }
    }

    public void handle(UserConnectEvent userConnectEvent) {
        String ip = InetTools.getIP(userConnectEvent.getClientIP());
        synchronized (this) {
            Counter counter = this.getCounter(ip);
            if (counter == null) {
                // A new counter starts at 0 with an upper bound of Integer.MAX_VALUE and is stored
                // before the first increment.
                counter = new Counter(0L, Integer.MAX_VALUE, false);
                this.connectionCounts.put(ip, counter);
            }

            counter.increment();
        }
    }

    public void handle(UserDisconnectEvent userDisconnectEvent) {
        String ip = InetTools.getIP(userDisconnectEvent.getClientIP());
        synchronized (this) {
            Counter counter = this.getCounter(ip);
            if (counter != null) {
                counter.decrement();
                // Removing the entry at zero keeps the map from holding addresses with no open
                // connections. A disconnect for an unknown address changes nothing.
                if (counter.getValue() == 0L) {
                    this.connectionCounts.remove(ip);
                }
            }

        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        this.eventContext.attach(this, AccessCheckEvent.class);
        this.eventContext.bind(UserConnectEvent.class, this);
        this.eventContext.bind(UserDisconnectEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        this.eventContext.detach(this, AccessCheckEvent.class);
        this.eventContext.unbind(UserConnectEvent.class, this);
        this.eventContext.unbind(UserDisconnectEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Callers already hold the instance lock, which guards this plain HashMap.
     */
    private Counter getCounter(String ip) {
        return (Counter) this.connectionCounts.get(ip);
    }

    /**
     * Slot 0 is the refusal message, slot 1 the startup log prefix and slot 2 the assertion text.
     */
    private static final String[] encodedStrings = new String[]{
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    // Decodes a string constant
    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only single-character input is pre-XORed, with the key that xorToString uses at index 4
        // and every fifth index after it.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 51);
        return chars;
    }

    private static String xorToString(char[] chars) {
        char[] result = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char current = result[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 51;
            }

            result[index] = (char) (current ^ key);
        }

        return (new String(result)).intern();
    }
}
