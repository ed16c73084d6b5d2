package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether the licence allows one more item (LicenseManagerService compares the domain count with
 * its limit).
 */
public class FileUploadRequest extends PermissionRequest {

    public interface Handler extends EventHandler {
        void checkUploadAllowed(FileUploadRequest request);
    }

    public FileUploadRequest(EventContext context) {
        super(context);
    }

    public FileUploadRequest request() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).checkUploadAllowed(this);
    }
}
