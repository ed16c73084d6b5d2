package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.ApplicationStoppedEvent;
import com.elrorio.util.event.EventContext;

/**
 * Run by the shutdown hook of the management client: tells the application's handlers that it stops
 * and is disposed.
 */
final class ShutdownTask implements Runnable {

    private final EventContext context;

    public ShutdownTask(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void run() {
        new ApplicationStoppedEvent(context).fire();
        new ApplicationDisposedEvent(context).fire();
    }
}
