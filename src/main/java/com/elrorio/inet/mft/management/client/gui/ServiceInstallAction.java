/*
 * Installs a service from the descriptor in a ServiceEditor once the editor reports valid input.
 * It first asks for credentials in a ServiceCredentialsDialog, then calls run on a
 * ServiceInstallTask directly, so the caller waits for it to finish. Success shows a Notification.
 * Any Throwable from the task or the notification becomes an ErrorEvent fired on the context
 * instead of escaping the event handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public class ServiceInstallAction extends ContextAction {
    public static int state;
    private static final String name;
    private static final String description;
    private static final String successTitle;
    private static final String errorTitle;
    private final ServiceEditor serviceHolder;

    public static int counter = 0;

    /**
     * Copies the characters, XORing a lone character with 37, before decrypt runs.
     */
    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 37;
        }

        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decrypt(char[] chars) {
        char[] result = chars;

        for (int i = 0, j = result.length; i < j; i ++) {
            result[i] = (char) (result[i] ^ (i % 5 == 0 ? 3
                                                        : i % 5 == 1 ? 24
                                                                     : i % 5 == 2 ? 66
                                                                                  : i % 5 == 3 ? 95 : 37));
        }

        return new String(result).intern();
    }

    static {
        successTitle = decrypt(toCharArray(""));
        errorTitle = decrypt(toCharArray(""));
        description = decrypt(toCharArray(""));
        name = decrypt(toCharArray(""));
    }

    public ServiceInstallAction(EventContext context, ServiceEditor serviceHolder) {
        super(context, name, description);
        Assert.notNull(serviceHolder);
        this.serviceHolder = serviceHolder;
    }

    public void actionPerformed(ActionEvent event) {
        // With invalid editor input the action does nothing and shows no dialog.
        if (!serviceHolder.isCorrect()) {
            return;
        }

        // The descriptor is read before the credentials dialog opens.
        ServiceDescriptor serviceDescriptor = serviceHolder.getServiceDescriptor();

        ServiceCredentialsDialog dialog = new ServiceCredentialsDialog(context);
        // A canceled dialog aborts without starting the install task.
        if (showDialog(dialog)) {
            return;
        }

        // These values come from the dialog's username and password fields and are passed to the
        // task in that order.
        String financeName = dialog.getUsername();
        String orgName = dialog.getPassword();

        try {
            new ServiceInstallTask(context, serviceDescriptor, financeName, orgName).run();
            new Notification(context, successTitle, errorTitle, 1).show();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }

    }

    /**
     * Shows, disposes, and returns true when the user canceled.
     */
    private boolean showDialog(ServiceCredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
}
