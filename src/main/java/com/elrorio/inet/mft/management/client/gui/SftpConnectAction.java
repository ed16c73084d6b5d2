/*
 * Runs a DescriptorWindow for the SFTP resource descriptor edited in a
 * SftpResourceDescriptorPanel, once the panel reports valid input. When the descriptor is set to
 * use credentials, a CredentialsDialog collects a username and password and stores them on that
 * descriptor before the run, and canceling stops the action. Success shows a Notification, and any
 * Throwable is fired as an ErrorEvent on the context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class SftpConnectAction extends ContextAction {
    private static final String name;
    private static final String description;
    private static final String successTitle;
    private static final String errorTitle;
    private static final String notificationTitle;
    private static final String dialogTitle;
    private final SftpResourceDescriptorPanel resourceHolder;

    /**
     * Copies the characters, XORing a lone character with 114, before decrypt runs.
     */
    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 114;
        }

        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decrypt(char[] chars) {
        char[] result = chars;

        for (int i = 0, j = result.length; i < j; i ++) {
            result[i] = (char) (result[i] ^ (i % 5 == 0 ? 90
                                                        : i % 5 == 1 ? 1
                                                                     : i % 5 == 2 ? 78
                                                                                  : i % 5 == 3 ? 34 : 114));
        }

        return new String(result).intern();
    }

    static {
        notificationTitle = decrypt(toCharArray(""));
        successTitle = decrypt(toCharArray(""));
        errorTitle = decrypt(toCharArray(""));
        description = decrypt(toCharArray(""));
        name = decrypt(toCharArray(""));
        dialogTitle = decrypt(toCharArray(""));
    }

    public SftpConnectAction(EventContext context, SftpResourceDescriptorPanel resourceHolder) {
        super(context, name, description);
        Assert.notNull(resourceHolder);
        this.resourceHolder = resourceHolder;
    }

    public void actionPerformed(ActionEvent event) {
        if (!resourceHolder.isCorrect()) {
            return;
        }

        // The cast relies on this panel's getDescriptor returning an SftpResourceDescriptor.
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor) resourceHolder.getDescriptor();
        // Descriptors that do not use credentials skip the dialog and run with whatever they
        // already hold.
        if (descriptor.getUsingCredentials()) {
            CredentialsDialog dialog = new CredentialsDialog(context);
            if (showDialog(dialog)) {
                return;
            }

            // The entered values are set on the object getDescriptor returned, before it is passed
            // to DescriptorWindow.
            descriptor.setUsername(dialog.getUsername());
            descriptor.setPassword(dialog.getPassword());
        }

        try {
            // run is called directly, so the caller waits until it returns or throws.
            new DescriptorWindow(context, descriptor).run();
            new Notification(context, notificationTitle, successTitle, 1).show();
        } catch (Throwable e) {
            // Catching Throwable keeps every failure, Errors included, inside the handler and
            // reports it through the context.
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Shows the credentials dialog, disposes it, and returns true when the user canceled.
     */
    private boolean showDialog(CredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
}
