package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the licence service for the key that the WebDAV applet runs with; it answers only where the licence
 * allows the applet.
 */
public class GetAppletLicenseKeyRequest extends AbstractEvent {

    private String licenseKey;

    public GetAppletLicenseKeyRequest(EventContext context) {
        super(context);
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
        setHandled();
    }

    public GetAppletLicenseKeyRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetAppletLicenseKeyRequest request);
    }
}
