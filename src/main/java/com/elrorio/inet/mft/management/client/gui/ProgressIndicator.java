package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusEvent;

/**
 * The progress message of the main window's status line.
 */
final class ProgressIndicator {

    private final EventContext context;

    public ProgressIndicator(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Clears the progress message.
     */
    public void reset() {
        new StatusEvent(context, "", StatusEvent.MESSAGE_FIELD).fire();
    }
}
