/*
 * Implements a context action that sends the IP access rules shown in an IPAccessRulesPanel to the
 * server. When triggered, it first asks NetworkInfoProvider whether the license allows the IP
 * access service. If it does not, the action shows a notification naming the licensed product and
 * stops. Otherwise it reads the panel's rules and domain, runs an IpRulesDatabaseTask with them,
 * then asks the panel to refresh. Any Throwable along the way, including one from the license
 * lookup, is reported through an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyIpRulesAction extends ContextAction {
    private final IPAccessRulesPanel panel;

    /**
     * Labels by index: 1 and 0 go to the super constructor, and 3 and 2 go to the notification
     * shown when the service is not licensed.
     */
    private static final String[] labels = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public ApplyIpRulesAction(EventContext context, IPAccessRulesPanel panel) {
        super(context, labels[1], labels[0]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Throwable is caught so that every failure, even one from the license lookup, is reported
        // as an ErrorEvent and does not propagate out of actionPerformed.
        try {
            if (!checkServiceAvailable()) {
                return;
            }
            IPAccessRule[] rules = panel.getRules();
            new IpRulesDatabaseTask(context, panel.getDomain(), rules).execute();
            // The refresh is requested only after execute returns without throwing; if the task
            // throws, the catch below runs and the panel is not refreshed.
            panel.refreshRules();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Returns false, after notifying the user, when the license policy denies
     * IPAccessServiceDescriptor; the caller must stop on false.
     */
    private boolean checkServiceAvailable() throws Throwable {
        NetworkInfoProvider policy = NetworkInfoProvider.getInstance(context);
        if (!policy.isAllowed(IPAccessServiceDescriptor.class)) {
            showServiceRequired(policy.getLicense().getProductName());
            return false;
        } else {
            return true;
        }
    }

    private void showServiceRequired(String privilegeName) {
        // The product name is passed as the argument shown in the notification's message.
        new Notification(context, labels[3], labels[2], 0).show(privilegeName);
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        // A one-character input gets an extra XOR on its only char before decode applies the
        // positional key; empty and longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo 5, then returns the
     * interned string, so equal results share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
