/*
 * Thread that runs one password-expiry notification pass for its owning enforcer and then ends.
 */
package com.elrorio.inet.mft.security;

class PasswordExpiryCheckThread extends Thread {
    final PasswordPolicyEnforcer owner;

    PasswordExpiryCheckThread(final PasswordPolicyEnforcer p) {
        super();
        owner = p;
    }

    @Override
    public void run() {
        PasswordPolicyEnforcer.runExpiryCheck(owner);
    }
}
