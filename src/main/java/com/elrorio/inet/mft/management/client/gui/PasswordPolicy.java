package com.elrorio.inet.mft.management.client.gui;

/**
 * The password history rule of a domain that a password broke: how many earlier passwords may not be repeated.
 */
final class PasswordPolicy {

    private final int equalPasswordsHistoryLength;

    public PasswordPolicy(int equalPasswordsHistoryLength) {
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
    }

    public int getEqualPasswordsHistoryLength() {
        return equalPasswordsHistoryLength;
    }
}
