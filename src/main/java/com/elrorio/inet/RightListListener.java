package com.elrorio.inet;

/**
 * A password change was refused with a coded error.
 */
public class RightListListener extends PasswordChangeException {

    private final int code;

    public RightListListener(int code) {
        this.code = code;
    }
}
