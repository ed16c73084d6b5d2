package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;

/**
 * Describes the authentication of a domain's users through the host's PAM.
 */
public class PamAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    private boolean debugEnabled;
    private String accountTemplate;
    public static int descriptorGuard;

    public PamAuthenticationServiceDescriptor(boolean debugEnabled, String accountTemplate) {
        setDebugEnabled(debugEnabled);
        setAccountTemplate(accountTemplate);
    }

    public PamAuthenticationServiceDescriptor() {}

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }
}
