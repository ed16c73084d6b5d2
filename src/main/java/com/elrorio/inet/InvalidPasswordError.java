package com.elrorio.inet;

/**
 * A password change was refused: the old password is wrong.
 */
public class InvalidPasswordError extends PasswordChangeException {
}
