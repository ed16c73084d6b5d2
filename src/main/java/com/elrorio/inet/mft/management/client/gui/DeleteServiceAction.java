/*
 * Removes the configuration of the service selected in a ServiceTabPanel when the action fires. It
 * stops early if the license does not allow the descriptor's class, if the domain's
 * ServiceStartupCheck is not ready, or if nothing is selected. After a ServiceAccessEvent check it
 * cleans the configuration, saves the model, fires a MessageEvent for the domain and calls
 * launchIfNeeded. A PermissionException becomes a notification; any other throwable is fired as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class DeleteServiceAction extends ContextAction {

    // XOR key used to decode the string constants
    private static final char[] key = new char[]{81, 39, 90, 27, 104};

    /**
     * Decoded once at class load. Indices 0 and 1 are the action name and description, 3 and 2 the
     * title and message for the permission notification, and 5 and 4 the title and message for the
     * license notification.
     */
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private final ServiceTabPanel model;

    public DeleteServiceAction(EventContext context, ServiceTabPanel model) {
        super(context, strings[0], strings[1]);
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            if (!this.isAllowed()) {
                return;
            }
            // The same check object is used at the end to launch services, so it must be created
            // before the cleanup starts.
            ServiceStartupCheck check = new ServiceStartupCheck(this.context, this.model.getDomain());
            if (!check.isReady()) {
                return;
            }
            ServiceDescriptor sd = this.model.getSelectedServiceDescriptor();
            if (sd == null) {
                return;
            }
            // A PermissionException thrown from here on skips the remaining steps and goes to the
            // first catch.
            new ServiceAccessEvent(this.context, sd, this.model).check();
            new ServiceConfigCleaner(this.context, this.model.getDomain(), sd).clean();
            this.model.saveServiceDescriptor();
            new MessageEvent(this.context, this.model.getDomain()).fire();
            // Runs only after the save and the event have both succeeded.
            check.launchIfNeeded();
        } catch (PermissionException pex) {
            new Notification(this.context, strings[3], strings[2], 2).show();
        } catch (Throwable t) {
            new ErrorEvent(this.context, t, true).fire();
        }
    }

    /**
     * Returns false, after telling the user, when the NetworkInfoProvider does not allow the
     * selected descriptor's class. The notification includes the service name and the licensed
     * product name.
     */
    private boolean isAllowed() throws Throwable {
        NetworkInfoProvider niProvider =
                NetworkInfoProvider.getInstance(this.context);
        ServiceDescriptor sd = this.model.getSelectedServiceDescriptor();
        if (!niProvider.isAllowed(sd.getClass())) {
            this.notifyDenied(sd.toString(), niProvider.getLicense().getProductName());
            return false;
        }
        return true;
    }

    /**
     * The two values are passed as message arguments in this order: service name first, then the
     * second parameter.
     */
    private void notifyDenied(String serviceName, String errorMessage) {
        new Notification(this.context, strings[5], strings[4]).show(new Object[]{
                serviceName,
                errorMessage
        });
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 0x68;
        return cs;
    }

    /**
     * XOR decoding with this class's key; in decodeChars, one-char literals get an extra 0x68 mask
     * first.
     */
    private static String decodeString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; ++i)
            cs[i] ^= key[i % 5];
        return new String(cs).intern();
    }
}
