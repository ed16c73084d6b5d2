package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the licence service for the server's licence.
 */
public class LicenseTypeResolver extends AbstractEvent {

    public interface Handler extends EventHandler {
        void validateLicense(LicenseTypeResolver resolver);
    }

    private LicenseInfo license;

    public LicenseTypeResolver(EventContext context) {
        super(context);
    }

    public LicenseInfo getLicense() {
        return license;
    }

    public void setLicense(LicenseInfo license) {
        this.license = license;
    }

    public LicenseTypeResolver request() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).validateLicense(this);
    }
}
