package com.elrorio.inet.mft;

/**
 * A login is refused: the account may not log in.
 */
public class LoginDeniedException extends Exception {

    public LoginDeniedException() {
    }

    public LoginDeniedException( String message ) {
        super( message );
    }
}
