package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks a domain's web services which user interfaces a scheme may use: the HTTP service answers for the
 * HTML pages, the WebDAV service for the applet.
 */
public class GetAllowedWebUiRequest extends AbstractEvent {

    private final String scheme;
    private boolean htmlUiAllowed;
    private boolean appletUiAllowed;

    public GetAllowedWebUiRequest(EventContext context, String scheme) {
        super(context);
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }

    public boolean isHtmlUiAllowed() {
        return htmlUiAllowed;
    }

    public void setHtmlUiAllowed(boolean htmlUiAllowed) {
        this.htmlUiAllowed = htmlUiAllowed;
    }

    public boolean isAppletUiAllowed() {
        return appletUiAllowed;
    }

    public void setAppletUiAllowed(boolean appletUiAllowed) {
        this.appletUiAllowed = appletUiAllowed;
    }

    public GetAllowedWebUiRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetAllowedWebUiRequest request);
    }
}
