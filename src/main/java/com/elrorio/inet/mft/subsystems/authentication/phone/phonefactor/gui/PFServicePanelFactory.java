/*
 * Binds itself to PanelEvent in the given event context when constructed, and answers each such
 * event with a new panel backed by a new presenter, so panels share no state.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.PanelEvent;
import com.elrorio.inet.mft.QuotaEventHandler;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PFServicePanelFactory implements QuotaEventHandler {
    public PFServicePanelFactory(EventContext context) {
        Logger.getLogger("").log(Level.INFO, "");

        context.bind(PanelEvent.class, this);
    }

    public void handle(PanelEvent event) {
        event.setPanel(new PFServicePanel(new PFServicePresenter()));
    }
}
