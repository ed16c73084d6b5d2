package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of PasswordCheckEvent: checks the password against the domain's password rules.
 */
interface PasswordCheckHandler extends EventHandler {
    void validatePassword(PasswordCheckEvent event);
}
