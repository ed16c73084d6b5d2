/*
 * Decides whether a connecting address may proceed, and keeps the ordered rule list that this
 * decision reads. The constructor puts the given rules into a list and registers with the event
 * context. Access checks walk the list in order. Request, replace, block and unblock events read
 * or change the list under the manager's monitor. Each change fires an IPAccessRulesUpdatedEvent
 * carrying a new array from getRules, built after the lock is released.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessCheckHandler;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class IPAccessRuleManager
        extends BaseService
        implements AccessCheckHandler, AccountEventHandler, IpAccessRulesHandler, BlockedTaskHandler, NameHandler {

    /**
     * Guarded by this. Index 0 is checked first, so a rule's position is its priority.
     */
    private final List<IPAccessRule> rules;


    public IPAccessRuleManager(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);
        this.rules = CollectionTools.list(rules);

        logger.log(Level.INFO, STRINGS[0] + this.eventContext);

        // Registration runs inside the constructor, so events can reach the manager as soon as it
        // is built.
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
     * Returns a new array on each call, but the rule objects in it are the live ones, so changing
     * a rule through the array changes the list's rule.
     */
    public synchronized IPAccessRule[] getRules() {
        return rules.toArray(new IPAccessRule[rules.size()]);
    }

    /**
     * Returning normally lets the check pass; throwing AccessDeniedException is how a denial
     * reaches the caller.
     */
    public void handleAccessCheck(AccessCheckEvent event, EventContext context) throws Request.RequestException {
        if (!isAllowedAddress(event.getAddress())) {
            throw new AccessDeniedException(event, STRINGS[1]);
        }
    }

    public void handleAccountEvent(IpAccessRulesRequestEvent event) {
        event.setRules(getRules());
    }

    /**
     * Clears and refills the list in one locked block, keeping the incoming order. The array for
     * the update event is taken afterwards, outside the block.
     */
    public void onIpAccessRules(IpAccessRulesEvent event) {
        IPAccessRule[] newRules = event.getRules();
        synchronized (this) {
            rules.clear();
            rules.addAll(Arrays.asList(newRules));
        }
        new IPAccessRulesUpdatedEvent(eventContext, getRules()).fire();
        event.setHandled();
    }

    /**
     * The event key is an address mask and the value is a reason. If a rule with that mask already
     * denies, nothing changes and no event fires. An allowing rule with that mask becomes a deny
     * rule with the new reason and moves to the front. If no rule has that mask, a new deny rule
     * is created at the front.
     */
    public void handleTask(KeyValueEvent event) {
        synchronized (this) {
            IPAccessRule rule = findRule(event.getKey());
            if (rule != null) {
                if (!rule.isAllowed()) {
                    return;
                }
                rules.remove(rule);
                rule.setAllowed(false);
                rule.setReason(event.getValue());
            }
            if (rule == null || IPAccessRule.loopGuard != 0) {
                rule = new IPAccessRule(event.getKey(), event.getValue(), false);
            }
            // Front insertion makes this deny win over any broader allowing rule further down.
            // Example: [A allow, B deny] blocked on A gives [A deny, B deny].
            rules.add(0, rule);
        }
        new IPAccessRulesUpdatedEvent(eventContext, getRules()).fire();
        event.setHandled();
    }

    /**
     * Removes the rule whose mask text equals the event name only if that rule denies. An allowing
     * rule or no match leaves the list as it is, but an update event fires in every case.
     */
    public void onName(NameEvent event) {
        synchronized (this) {
            IPAccessRule rule = findRule(event.getName());
            if (rule != null && !rule.isAllowed()) {
                rules.remove(rule);
            }
        }
        new IPAccessRulesUpdatedEvent(eventContext, getRules()).fire();
        event.setHandled();
    }

    /**
     * Compares the mask text exactly with String.equals, not by wildcard matching, and returns the
     * first hit. Callers hold the monitor.
     */
    private IPAccessRule findRule(String addressMask) {
        int loopGuard = IPAccessRule.loopGuard;
        for (IPAccessRule nextRule : rules) {
            if (nextRule.getAddressMask().equals(addressMask)) {
                return nextRule;
            }
            if (loopGuard != 0) {
                break;
            }
        }
        return null;
    }

    /**
     * Access checks use attach and detach, while the other four event types use bind and unbind.
     * unbindEvents undoes each pair and calls super last, the reverse of the order here.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        eventContext.attach(this, AccessCheckEvent.class);
        eventContext.bind(IpAccessRulesRequestEvent.class, this);
        eventContext.bind(IpAccessRulesEvent.class, this);
        eventContext.bind(KeyValueEvent.class, this);
        eventContext.bind(NameEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.detach(this, AccessCheckEvent.class);
        eventContext.unbind(IpAccessRulesRequestEvent.class, this);
        eventContext.unbind(IpAccessRulesEvent.class, this);
        eventContext.unbind(KeyValueEvent.class, this);
        eventContext.unbind(NameEvent.class, this);
        super.unbindEvents();
    }


    // The first matching rule decides; no match denies access.
    private synchronized boolean isAllowedAddress(String address) {
        // InetTools.getIP reduces the address to its IP text before matching, and an empty list
        // denies. With rules [A deny, B allow] and an address that both match, A's deny wins.
        int loopGuard = IPAccessRule.loopGuard;
        String ipAddress = InetTools.getIP(address);
        int i = 0;
        // Reading the size once is sound because the method holds the monitor, and every writer
        // changes the list under that same monitor.
        int listSize = rules.size();
        while (i < listSize) {
            IPAccessRule rule = rules.get(i);
            if (rule.matches(ipAddress)) {
                return rule.isAllowed();
            }
            i++;
            if (loopGuard != 0) {
                break;
            }
        }
        return false;
    }


    private static final String[] STRINGS;

    static {
        STRINGS = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    /**
     * Returns the characters as given unless the input is exactly one character, which is XORed
     * with 111 first.
     */
    private static char[] toXorChars(String keyString) {
        char[] r = keyString.toCharArray();
        if (r.length == 1) {
            r[0] ^= 111;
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
                case 0 -> 14;
                case 1 -> 12;
                case 2 -> 22;
                case 3 -> 123;
                default -> 111;
            });
            chars[i] = (char) (maskedValue);
        }
        return new String(chars).intern();
    }
}
