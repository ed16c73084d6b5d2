package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PasswordChangeRequest}.
 */
public interface PasswordChangeRequestListener extends EventHandler {

    void changePassword(PasswordChangeRequest request);
}
