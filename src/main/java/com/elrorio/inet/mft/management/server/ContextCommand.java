package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether the licence allows client keys (KeystoreService hands out the certificate and public
 * key maps only then); LicenseManagerService may deny it.
 */
public class ContextCommand extends PermissionRequest {

    public interface Handler extends EventHandler {
        void handle(ContextCommand command);
    }

    public ContextCommand(EventContext context) {
        super(context);
    }

    public ContextCommand execute() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
