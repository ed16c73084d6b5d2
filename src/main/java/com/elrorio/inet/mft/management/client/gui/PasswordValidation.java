package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Checks a new account password against the password rules of the domain (PasswordCheckEvent, answered by the
 * domain's password service page); perform() throws when the password breaks a rule.
 */
final class PasswordValidation {

    private final EventContext context;
    private final String domainName;
    private final Account account;
    private final char[] password;
    private final boolean repeatCheckRequired;

    public PasswordValidation(EventContext context, String domainName, Account account, char[] password,
                              boolean repeatCheckRequired) {
        Assert.notNull(context);
        this.context = context;
        this.domainName = domainName;
        this.account = account;
        this.password = password;
        this.repeatCheckRequired = repeatCheckRequired;
    }

    public void perform() throws PasswordValidationException {
        PasswordCheckEvent event =
            new PasswordCheckEvent(context, domainName, account, password, repeatCheckRequired).fire();
        PasswordPolicySetter policy = event.getPolicyViolation();
        PasswordPolicy history = event.getHistoryViolation();
        if (policy == null && history == null) {
            return;
        }
        boolean lengthViolated = false;
        boolean caseViolated = false;
        boolean digitViolated = false;
        if (policy != null) {
            boolean upper = false;
            boolean lower = false;
            boolean digit = false;
            for (char c : password) {
                upper |= Character.isUpperCase(c);
                lower |= Character.isLowerCase(c);
                digit |= Character.isDigit(c);
            }
            lengthViolated = policy.getMinPasswordLength() != null
                && password.length < policy.getMinPasswordLength().intValue();
            caseViolated = (policy.isUppercaseRequired() && !upper) || (policy.isLowercaseRequired() && !lower);
            digitViolated = policy.isNumericRequired() && !digit;
        }
        String reason = history == null ? null : String.valueOf(history.getEqualPasswordsHistoryLength());
        throw new PasswordValidationException(reason, policy != null, lengthViolated, caseViolated, digitViolated);
    }
}
