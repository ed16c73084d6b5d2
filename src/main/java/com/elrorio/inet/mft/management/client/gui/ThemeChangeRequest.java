package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the main window to take on new appearance settings.
 */
public class ThemeChangeRequest extends AbstractEvent {

    private final ClientSettings settings;

    public ThemeChangeRequest(EventContext context, ClientSettings settings) {
        super(context);
        Assert.notNull(settings);
        this.settings = settings;
    }

    public ClientSettings getSettings() {
        return settings;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public ThemeChangeRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler5) handler).handleServiceEvent(this);
    }
}
