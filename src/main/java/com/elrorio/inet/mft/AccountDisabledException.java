package com.elrorio.inet.mft;

/**
 * A login is refused because the account is disabled.
 */
public class AccountDisabledException extends Exception {

    public AccountDisabledException() {
    }

    public AccountDisabledException( String message ) {
        super( message );
    }
}
