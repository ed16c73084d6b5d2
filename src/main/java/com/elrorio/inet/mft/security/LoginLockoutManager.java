/*
 * Counts login attempts per user and disables accounts that go over the limit, optionally
 * re-enabling them later. Login events feed AttemptTracker objects keyed by user name.
 * CurrentTimeEvent ticks sweep those trackers and then the pending re-enable tasks. To disable an
 * account, the manager looks it up with an AccountLookupRequest, switches it off, dispatches an
 * AccountEvent2, queues an AccountReenableTask when a delay is set, and fires an
 * AccountDisabledEvent. Both collections are raw types guarded by the manager's monitor.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServiceLifecycle;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class LoginLockoutManager
        extends BaseService
        implements UserLoginEvent.Handler, ServiceLifecycle {

    /**
     * maxAttempts and windowMillis are handed to each new AttemptTracker. The constructor checks
     * that all three settings are at least zero.
     */
    private final int maxAttempts;
    private final long windowMillis;
    /**
     * Zero turns off automatic re-enabling: no tasks are queued, and reenableExpired returns at
     * once.
     */
    private final long disableDelayMillis;

    /**
     * Raw map from user name to AttemptTracker, guarded by this.
     */
    private final Map attemptsByUser;
    /**
     * Raw set of AccountReenableTask objects, guarded by this.
     */
    private final Set pendingReenables;


    public LoginLockoutManager(Domain domain, int maxAttempts, long windowMillis, long disableDelayMillis) {
        super(domain);
        Assert.greaterOrEqual(maxAttempts, 0L, STRINGS[4]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(windowMillis, 0L, STRINGS[2]);
        this.windowMillis = windowMillis;
        Assert.greaterOrEqual(disableDelayMillis, 0L, STRINGS[3]);
        this.disableDelayMillis = disableDelayMillis;
        this.attemptsByUser = new HashMap();
        this.pendingReenables = new HashSet();
        this.logger.log(Level.INFO, STRINGS[5] + this.eventContext);
        bindEvents();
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

    public long getDisableDelayMillis() {
        return disableDelayMillis;
    }

    /**
     * While loopGuard is zero, a successful login drops the user's tracker and returns. Otherwise
     * an attempt is recorded on the user's tracker, which is created on first use. Once the
     * tracker reports its limit exceeded, the account is disabled.
     */
    public void handle(UserLoginEvent event) {
        String user = event.getUsername();
        synchronized (this) {
            if (event.isSuccess()) {
                attemptsByUser.remove(user);
                if (IPAccessRule.loopGuard == 0) {
                    return;
                }
            }
            AttemptTracker tracker = (AttemptTracker) attemptsByUser.get(user);
            if (tracker == null) {
                tracker = new AttemptTracker(maxAttempts, windowMillis);
                attemptsByUser.put(user, tracker);
            }
            tracker.recordAttempt();
            if (tracker.isLimitExceeded()) {
                disableAccount(user);
            }
        }
    }

    /**
     * Trackers are handled first, so limits are acted on and stale trackers dropped; then due
     * re-enables run.
     */
    public void handle(CurrentTimeEvent event) {
        synchronized (this) {
            processAttempts();
            reenableExpired();
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        this.eventContext.bind(UserLoginEvent.class, this);
        this.eventContext.bind(CurrentTimeEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        this.eventContext.unbind(UserLoginEvent.class, this);
        this.eventContext.unbind(CurrentTimeEvent.class, this);
        super.unbindEvents();
    }


    /**
     * A tracker over its limit causes that user's account to be disabled. Otherwise an expired
     * tracker is removed.
     */
    private void processAttempts() {
        int loopGuard = IPAccessRule.loopGuard;
        Iterator it = this.attemptsByUser.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            AttemptTracker tracker = (AttemptTracker) entry.getValue();
            if (tracker.isLimitExceeded()) {
                disableAccount((String) entry.getKey());
                if (loopGuard == 0) {
                    continue;
                }
            }
            if (tracker.isExpired()) {
                // Removal has to go through the iterator; removing from the map directly during
                // iteration would break the loop.
                it.remove();
            }
            if (loopGuard != 0) {
                return;
            }
        }
    }

    /**
     * The tracker is dropped first, so the next failure starts a fresh count. A missing or already
     * disabled account ends here without any events. Any exception from the lookup or the later
     * steps is logged as a warning and swallowed, so the calling handler does not fail.
     */
    private void disableAccount(String user) {
        this.attemptsByUser.remove(user);
        try {
            AccountLookupRequest request = new AccountLookupRequest(user);
            Account account = this.eventContext.post(request).getAccount();
            if (account == null || !account.isEnabled()) {
                return;
            }
            // Order: disable, dispatch AccountEvent2, queue the re-enable, and only then announce
            // AccountDisabledEvent.
            account.setEnabled(false);
            new AccountEvent2(this.eventContext, account).dispatch();
            scheduleReenable(account);
            new AccountDisabledEvent(this.eventContext, account).fire();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, STRINGS[0] + this.eventContext);
        }
    }

    private void scheduleReenable(Account account) {
        // With a zero delay nothing is queued, and the account stays disabled until something else
        // enables it.
        if (this.disableDelayMillis > 0) {
            this.pendingReenables.add(new AccountReenableTask(account.getLogin(), this.disableDelayMillis, null));
        }
    }

    /**
     * Only tasks whose isExpired is true are run. A task that throws stays in the set and is tried
     * again on the next tick; a task that succeeds is removed.
     */
    private void reenableExpired() {
        int loopGuard = IPAccessRule.loopGuard;
        if (this.disableDelayMillis == 0L) {
            return;
        }
        Iterator it = this.pendingReenables.iterator();
        while (it.hasNext()) {
            AccountReenableTask task = (AccountReenableTask) it.next();
            if (!task.isExpired()) {
                continue;
            }
            try {
                task.reenableAccount(this.eventContext);
                it.remove();
            } catch (Exception e) {
                this.logger.log(Level.WARNING, STRINGS[1], e);
            }
            if (loopGuard != 0) {
                return;
            }
        }
    }


    private static final String[] STRINGS;

    static {
        STRINGS = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    /**
     * Returns the characters as given unless the input is exactly one character, which is XORed
     * with 35 first.
     */
    private static char[] toXorChars(String keyString) {
        char[] r = keyString.toCharArray();
        if (r.length == 1) {
            r[0] ^= 35;
        }
        return r;
    }

    // Reverses the XOR encoding of the embedded strings.
    private static String decodeString(char[] keyChars) {
        // Overwrites the array passed in and interns the resulting string.
        char[] chars = keyChars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int maskedValue = chars[i] ^ (switch (i % 5) {
                case 0 -> 19;
                case 1 -> 13;
                case 2 -> 112;
                case 3 -> 30;
                default -> 35;
            });
            chars[i] = (char) (maskedValue);
        }
        return new String(chars).intern();
    }
}
