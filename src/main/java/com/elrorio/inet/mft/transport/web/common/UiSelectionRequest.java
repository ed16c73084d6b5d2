package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Asks the licence whether the user may choose between the web client's interfaces.
 * The licence service denies it where the licence does not allow it.
 */
public class UiSelectionRequest extends AbstractEvent {

    private PermissionException denial;

    public UiSelectionRequest(EventContext context) {
        super(context);
    }

    public boolean isDenied() {
        return denial != null;
    }

    public void setDenied(PermissionException denial) {
        this.denial = denial;
    }

    public UiSelectionRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(UiSelectionRequest request);
    }
}
