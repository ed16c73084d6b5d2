package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>CredentialsEvent</code>s.
 */
public interface CredentialsListener extends EventHandler {

    void onEvent(CredentialsEvent event);
}
