package com.elrorio.inet;

/**
 * A password change failed: no such account, or the new password could not be stored.
 */
public class DefaultPromptAnswerList extends PasswordChangeException {
}
