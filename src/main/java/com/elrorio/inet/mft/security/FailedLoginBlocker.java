/*
 * Counts login attempts per client IP and blocks an address once its AttemptTracker reports the
 * limit exceeded. UserLoginEvent handling updates a map of trackers keyed by address. Each
 * CurrentTimeEvent sweeps that map and releases queued blocks whose delay has passed. A block
 * fires a KeyValueEvent carrying a fixed reason, queues an ExpiringEntry when a delay is set, then
 * fires IPBlockedEvent. The map and the pending set are read and changed only while holding the
 * instance lock.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.ServiceLifecycle;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class FailedLoginBlocker
        extends BaseService
        implements UserLoginEvent.Handler, ServiceLifecycle {

    /**
     * Assigned in the static block below from the same decoding helpers as the table.
     */
    private static final String blockReason;
    private final int maxAttempts;
    private final long windowMillis;
    private final long unblockDelay;
    /**
     * Keys are address strings from InetTools.getIP and values are AttemptTracker. The raw types
     * mean reads rely on only trackers being put.
     */
    private final Map attempts;
    /**
     * Holds ExpiringEntry objects waiting for release; entries are added only when unblockDelay is
     * positive.
     */
    private final Set pendingUnblocks;

    public FailedLoginBlocker(EventContext context, int maxAttempts, long windowMillis, long unblockDelay) {
        super(context);
        int guard = IPAccessRule.loopGuard;
        // All three settings must be zero or more before they are stored.
        Assert.greaterOrEqual(maxAttempts, 0L, encodedStrings[5]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(windowMillis, 0L, encodedStrings[3]);
        this.windowMillis = windowMillis;
        Assert.greaterOrEqual(unblockDelay, 0L, encodedStrings[2]);
        this.unblockDelay = unblockDelay;
        attempts = new HashMap();
        pendingUnblocks = new HashSet();
        logger.log(Level.INFO, encodedStrings[4] + this.eventContext);
        // Binding happens after both collections exist, so an event delivered right away never
        // finds a null field.
        bindEvents();
        if (AbstractEvent.loopGuard != 0) {
            guard++;
            IPAccessRule.loopGuard = guard;
        }
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getWindowMillis() {
        return windowMillis;
    }

    public long getUnblockDelay() {
        return unblockDelay;
    }

    public void handle(UserLoginEvent event) {
        // The address is normalised outside the lock because this step reads only the event.
        String ip = InetTools.getIP(event.getClientIP());

        synchronized (this) {
            // A successful login clears the failure history of the address
            if (event.isSuccess()) {
                this.attempts.remove(ip);
                if (IPAccessRule.loopGuard == 0) return;
            }

            // A tracker is created lazily on the first recorded attempt, and its window starts at
            // that moment.
            AttemptTracker tracker = (AttemptTracker) this.attempts.get(ip);
            if (tracker == null) {
                tracker = new AttemptTracker(this.maxAttempts, this.windowMillis);
                this.attempts.put(ip, tracker);
            }
            tracker.recordAttempt();
            // The check runs right after each increment, so the block fires on the attempt that
            // crosses the limit. blockIp drops the tracker, so the next attempt starts a fresh
            // window.
            if (tracker.isLimitExceeded()) {
                blockIp(ip);
            }
        }
    }

    public void handle(CurrentTimeEvent event) {
        synchronized (this) {
            // Both steps run under one lock, so login handling cannot interleave with the sweep.
            purgeExpiredEntries();
            processPendingUnblocks();
        }
    }

    private void purgeExpiredEntries() {
        int guard = IPAccessRule.loopGuard;
        Iterator iterator = this.attempts.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            AttemptTracker tracker = (AttemptTracker) entry.getValue();

            checkEntry:
            {
                // A tracker already over the limit is blocked during the sweep as well, not only
                // when a login arrives.
                if (tracker.isLimitExceeded()) {
                    this.blockIp((String) entry.getKey());
                    if (guard == 0) {
                        break checkEntry;
                    }
                }

                // Expired trackers are removed through the iterator so that iteration can
                // continue.
                if (tracker.isExpired()) {
                    iterator.remove();
                }
            }

            if (guard != 0) {
                break;
            }
        }
    }

    private void processPendingUnblocks() {
        int guard = IPAccessRule.loopGuard;
        // With a zero delay nothing is ever queued, so the pass over the set is skipped.
        if (this.unblockDelay == 0L) return;
        Iterator iterator = this.pendingUnblocks.iterator();

        while (iterator.hasNext()) {
            ExpiringEntry entry = (ExpiringEntry) iterator.next();
            // Entries that are not yet due stay queued for a later tick.
            if (!entry.isExpired()) continue;

            try {
                entry.notifyExpired(this.eventContext);
                // An entry is removed only after notifyExpired returns. If the release throws, a
                // warning is logged and the entry stays for the next tick.
                iterator.remove();
            } catch (Exception exception) {
                this.logger.log(Level.WARNING, encodedStrings[0], exception);
            }

            if (guard != 0) break;
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Both event types are bound while holding the lock, and unbindEvents removes them in the
        // same order.
        this.eventContext.bind(UserLoginEvent.class, this);
        this.eventContext.bind(CurrentTimeEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        this.eventContext.unbind(UserLoginEvent.class, this);
        this.eventContext.unbind(CurrentTimeEvent.class, this);
        super.unbindEvents();
    }

    private void blockIp(String ip) {
        // The tracker is removed before any event fires, so handlers reacting to the block see no
        // history for the address.
        this.attempts.remove(ip);

        try {
            (new KeyValueEvent(this.eventContext, ip, blockReason)).fire();
            // Runs between the two events. If the first fire throws HandleException, neither the
            // unblock nor IPBlockedEvent happens and only a warning is logged.
            this.scheduleUnblock(ip);
            (new IPBlockedEvent(this.eventContext, ip)).fire();
        } catch (HandleException exception) {
            this.logger.log(Level.WARNING, encodedStrings[1], exception);
        }
    }

    private void scheduleUnblock(String ip) {
        if (this.unblockDelay > 0) {
            // The entry takes the address and the configured delay; the third argument is passed
            // as null.
            this.pendingUnblocks.add(new ExpiringEntry(ip, this.unblockDelay, null));
        }
    }

    /**
     * Slots are referenced by position: 0 and 1 for warnings, 2 to 5 for assertions and the
     * startup log.
     */
    private static final String[] encodedStrings = new String[]{
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    static {
        blockReason = xorToString(xorChars(""));
    }

    // Decodes a string constant
    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Single-character input gets one extra XOR with the key that xorToString uses at index 4
        // and every fifth index after it.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 85);
        return chars;
    }

    private static String xorToString(char[] chars) {
        char[] result = chars;
        int length = chars.length;

        // Keys repeat every five characters; for example, index 5 gives 5 % 5 = 0 and key 83.
        for (int index = 0; length > index; ++index) {
            char current = result[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 85;
            }

            result[index] = (char) (current ^ key);
        }

        return (new String(result)).intern();
    }
}
