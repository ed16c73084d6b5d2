/*
 * Runs a DescriptorWindow for the WebDAV descriptor of a WebDavResourcePanel once the panel's own
 * validation passes. When the descriptor uses credentials, a CredentialsDialog asks for a username
 * and password and stores them on the descriptor first. Canceling that dialog ends the action
 * without running anything. Success shows a notification; any throwable from the run is fired as
 * an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class WebDavConnectAction extends ContextAction {
    // XOR key used to decode the string constants
    private static final char[] key = new char[]{43, 117, 6, 16, 87};
    private static final String name =
            decodeString(decodeChars(""));
    private static final String description = decodeString(decodeChars(""));
    private static final String errorTitle = decodeString(decodeChars(""));
    private static final String errorMessage = decodeString(decodeChars(""));
    private static final String successTitle = decodeString(decodeChars(""));
    private static final String successMessage = decodeString(decodeChars(""));
    private final WebDavResourcePanel source;

    public WebDavConnectAction(EventContext context, WebDavResourcePanel source) {
        super(context, name, description);
        Assert.notNull(source);
        this.source = source;
    }

    public void actionPerformed(ActionEvent ae) {
        if (!this.source.isCorrect()) {
            return;
        }
        // The cast requires the panel's descriptor to be a WebDavResourceDescriptor; any other
        // type throws ClassCastException here, outside the try block.
        WebDavResourceDescriptor wdrd =
                (WebDavResourceDescriptor)this.source.getDescriptor();
        if (wdrd.getUsingCredentials()) {
            CredentialsDialog dialog = new CredentialsDialog(this.context);
            if (this.promptCredentials(dialog)) {
                return;
            }
            // Only reached when the dialog was not canceled.
            wdrd.setUsername(dialog.getUsername());
            wdrd.setPassword(dialog.getPassword());
        }
        try {
            // Both the run and the success notification sit in the try, so the notification
            // appears only when run returns normally.
            new DescriptorWindow(this.context, wdrd).run();
            new Notification(this.context, successTitle, successMessage, 1).show();
        } catch (Throwable t) {
            new ErrorEvent(this.context, t, true).fire();
        }
    }

    /**
     * Returns true when the user canceled; the typed values are read from the dialog after
     * dispose.
     */
    private boolean promptCredentials(CredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 0x57;
        return cs;
    }

    /**
     * XOR decoding with this class's key; in decodeChars, one-char literals get an extra 0x57 mask
     * first.
     */
    private static String decodeString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; ++i)
            cs[i] ^= key[i % 5];
        return new String(cs).intern();
    }
}
