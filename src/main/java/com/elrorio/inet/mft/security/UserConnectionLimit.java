/*
 * Rejects new connections while the domain-wide count of active connections is above a configured
 * maximum. One int is raised on each UserConnectEvent and lowered on each UserDisconnectEvent, and
 * the access check compares it with the limit. These methods synchronize on the instance, so
 * counting and checking never interleave. bindEvents attaches the access check and binds both
 * events, and unbindEvents removes them in reverse.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessCheckHandler;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class UserConnectionLimit
        extends BaseService
        implements AccessCheckHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    private final int maxConnections;
    /**
     * Starts at 0 and is changed only by the two connection handlers.
     */
    private int activeConnections;

    public UserConnectionLimit(Domain domain, int maxConnections) {
        super(domain);
        // The limit must be zero or more; a negative value fails here before logging or binding.
        Assert.greaterOrEqual(maxConnections, 0L, encodedStrings[1]);
        this.maxConnections = maxConnections;
        this.logger.log(Level.INFO, encodedStrings[2] + this.eventContext);
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public synchronized int getMaxConnections() {
        return maxConnections;
    }

    public synchronized void handleAccessCheck(AccessCheckEvent accessCheckEvent, EventContext eventContext)
            throws Request.RequestException {
        if (accessCheckEvent.isNewConnection()) {
            // Strictly greater: with a limit of 5, a count of 5 passes and 6 is refused. With a
            // limit of 0, refusal starts once one connection is open.
            if (activeConnections > maxConnections) {
                throw new RequestFailure(accessCheckEvent, encodedStrings[0]);
            }
        }
    }

    public synchronized void handle(UserConnectEvent userConnectEvent) {
        // Counts every connect event, whichever client address it comes from.
        ++activeConnections;
    }

    public synchronized void handle(UserDisconnectEvent userDisconnectEvent) {
        --activeConnections;
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // The access check and both connection events are registered under the same lock, so the
        // counter and the check are active together.
        eventContext.attach(this, AccessCheckEvent.class);
        eventContext.bind(UserConnectEvent.class, this);
        eventContext.bind(UserDisconnectEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.detach(this, AccessCheckEvent.class);
        eventContext.unbind(UserConnectEvent.class, this);
        eventContext.unbind(UserDisconnectEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Slot 0 is the refusal message, slot 1 the assertion text and slot 2 the startup log prefix.
     */
    private static final String[] encodedStrings = new String[]{
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    // Decodes a string constant
    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Pre-XORs only single-character input, with the key that xorToString uses at index 4.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 39);
        return chars;
    }

    private static String xorToString(char[] chars) {
        char[] result = chars;
        int length = chars.length;

        // Works in place with a key picked by index % 5; for example, index 2 uses key 108.
        for (int index = 0; length > index; ++index) {
            char current = result[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 39;
            }

            result[index] = (char) (current ^ key);
        }

        return (new String(result)).intern();
    }
}
