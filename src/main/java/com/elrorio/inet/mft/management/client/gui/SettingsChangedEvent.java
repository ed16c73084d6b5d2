package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the client's current appearance settings.
 */
public class SettingsChangedEvent extends AbstractEvent {

    private ClientSettings settings;

    public SettingsChangedEvent(EventContext context) {
        super(context);
    }

    public ClientSettings getSettings() {
        return settings;
    }

    public void setSettings(ClientSettings settings) {
        Assert.notNull(settings);
        this.settings = settings;
        setHandled();
    }

    public SettingsChangedEvent fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SettingsChangedHandler) handler).settingsChanged(this);
    }
}
