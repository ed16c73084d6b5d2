package com.elrorio.inet;

/**
 * A password change was refused.
 */
public class PasswordChangeException extends AbstractProtocolException {
}
