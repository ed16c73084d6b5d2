package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

/**
 * Asks for the username and password with which an authentication service is tested (ServiceInstallAction).
 */
final class ServiceCredentialsDialog extends StandardDialog {
    private static final String title = "";

    public ServiceCredentialsDialog(EventContext context) {
        super(null, new StringResource(context, title).toString(), new CredentialsPanel3(context), context);
    }

    public String getUsername() {
        return ((CredentialsPanel3) this.content).getUsername();
    }

    public String getPassword() {
        return ((CredentialsPanel3) this.content).getPassword();
    }
}
