package com.elrorio.inet.mft;

/**
 * A login is refused: the account may not log in from where it connects.
 */
public class LoginRestrictedException extends Exception {

    public LoginRestrictedException() {
    }

    public LoginRestrictedException( String message ) {
        super( message );
    }
}
