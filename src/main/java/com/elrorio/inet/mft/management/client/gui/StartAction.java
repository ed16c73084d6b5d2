/*
 * Implements an action that applies a domain's log settings from a DomainLogServicesPanel and
 * starts the service if needed. It runs a fixed sequence of steps. First it validates the panel,
 * checks the license for both the log and syslog descriptors, and runs a ServiceStartupCheck. It
 * then reads the descriptors and LogConfiguration and runs a ServiceAccessEvent check. Finally it
 * runs the configuration and syslog tasks, commits the panel and launches. A check that returns
 * false, or a required value that is null, ends the action without a message of its own. A
 * PermissionException gets a dedicated notification, and any other Throwable becomes an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SetSyslogServiceTask;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class StartAction extends ContextAction {
    private final DomainLogServicesPanel panel;

    /**
     * Indexes 4 and 5 go to the super constructor, 0 and 1 to the permission notification, and 2
     * and 3 to the license mismatch notification.
     */
    private static final String[] labels = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public StartAction(EventContext context, DomainLogServicesPanel panel) {
        super(context, labels[4], labels[5]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    @Override public void actionPerformed(ActionEvent event) {
        // This check runs outside the try, so an exception thrown by it is not turned into an
        // ErrorEvent.
        if (!panel.isConfigurationCorrect()) {
            return;
        }
        try {
            if (!checkAccess()) {
                return;
            }
            ServiceStartupCheck startupCheck = new ServiceStartupCheck(context, panel.getDomain());
            if (!startupCheck.isReady()) {
                return;
            }
            ServiceDescriptor logServiceDescriptor = panel.getLogServiceDescriptor();
            SyslogServiceDescriptor syslogServiceDescriptor = panel.getSyslogServiceDescriptor();
            LogConfiguration logConfiguration = panel.getLogConfiguration();
            // Only the log descriptor and the configuration are required here; a null syslog
            // descriptor passes this test and goes on to SetSyslogServiceTask.
            if ((logServiceDescriptor == null) || (logConfiguration == null)) {
                return;
            }
            // The access check runs before both tasks, so if it throws, neither task runs and the
            // panel is not committed.
            new ServiceAccessEvent(context, logServiceDescriptor, panel).check();
            new ServiceConfigurationTask(context, panel.getDomain(), logServiceDescriptor, logConfiguration).execute();
            new SetSyslogServiceTask(context, panel.getDomain(), syslogServiceDescriptor).perform();
            // The panel commits only after both tasks return without throwing, and the launch
            // comes last.
            panel.commit();
            startupCheck.launchIfNeeded();
        } catch (PermissionException ex) {
            new Notification(context, labels[0], labels[1], 2).show();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * The check short-circuits: once the log descriptor fails, the syslog descriptor is not
     * checked and only one notification appears.
     */
    private boolean checkAccess() throws Throwable {
        NetworkInfoProvider policy = NetworkInfoProvider.getInstance(context);
        return checkDescriptorAccess(policy, panel.getLogServiceDescriptor())
                && checkDescriptorAccess(policy, panel.getSyslogServiceDescriptor());

    }

    private boolean checkDescriptorAccess(NetworkInfoProvider policy, ServiceDescriptor descriptor) {
        // A null descriptor counts as allowed; otherwise its concrete class is checked against the
        // license policy.
        if (descriptor != null && !policy.isAllowed(descriptor.getClass())) {
            showTypeMismatch(descriptor.toString(), policy.getLicense().getProductName());
            return false;
        }
        return true;
    }

    private void showTypeMismatch(String descriptorDescription, String privilegeName) {
        // The descriptor's text and the product name are passed as the two message arguments, in
        // that order.
        new Notification(context, labels[2], labels[3]).show(new Object[]{descriptorDescription, privilegeName});
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        // A one-character input gets an extra XOR on its only char before decode applies the
        // positional key; other lengths pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
