package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the password service of a domain whether a new password of an account keeps its rules; the handler
 * records the rules the password breaks.
 */
public class PasswordCheckEvent extends AbstractEvent {

    private final String domainName;
    private final Account account;
    private final char[] password;
    private final boolean repeatCheckRequired;
    private PasswordPolicySetter policyViolation;
    private PasswordPolicy historyViolation;

    public PasswordCheckEvent(EventContext context, String domainName, Account account, char[] password,
                              boolean repeatCheckRequired) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(password);
        this.password = password;
        this.repeatCheckRequired = repeatCheckRequired;
    }

    public String getDomainName() {
        return domainName;
    }

    public Account getUsername() {
        return account;
    }

    public char[] getPassword() {
        return password;
    }

    public boolean isRepeatCheckRequired() {
        return repeatCheckRequired;
    }

    PasswordPolicySetter getPolicyViolation() {
        return policyViolation;
    }

    void setPolicyViolation(PasswordPolicySetter policyViolation) {
        this.policyViolation = policyViolation;
        setHandled();
    }

    PasswordPolicy getHistoryViolation() {
        return historyViolation;
    }

    void setHistoryViolation(PasswordPolicy historyViolation) {
        this.historyViolation = historyViolation;
        setHandled();
    }

    public PasswordCheckEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((PasswordCheckHandler) handler).validatePassword(this);
    }
}
