package com.elrorio.inet.mft.management.client.gui;

/**
 * A new password breaks the password rules of its domain: the history rule (getReason(), the number of earlier
 * passwords that may not be repeated) and/or the character rules.
 */
final class PasswordValidationException extends Exception {

    private final String reason;
    private final boolean ruleViolations;
    private final boolean lengthViolated;
    private final boolean caseViolated;
    private final boolean digitViolated;

    public PasswordValidationException(String reason, boolean ruleViolations, boolean lengthViolated,
                                       boolean caseViolated, boolean digitViolated) {
        this.reason = reason;
        this.ruleViolations = ruleViolations;
        this.lengthViolated = lengthViolated;
        this.caseViolated = caseViolated;
        this.digitViolated = digitViolated;
    }

    public String getReason() {
        return reason;
    }

    public boolean hasRuleViolations() {
        return ruleViolations;
    }

    public boolean isLengthViolated() {
        return lengthViolated;
    }

    public boolean isCaseViolated() {
        return caseViolated;
    }

    public boolean isDigitViolated() {
        return digitViolated;
    }
}
