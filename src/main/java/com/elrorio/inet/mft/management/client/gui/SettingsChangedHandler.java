/*
 * Event handler contract that receives SettingsChangedEvents through settingsChanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface SettingsChangedHandler extends EventHandler
{

    public abstract void settingsChanged(SettingsChangedEvent settingschangedevent);
}
