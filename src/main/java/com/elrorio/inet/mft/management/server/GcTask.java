package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.TimerTask;

/**
 * Timer task of the server that runs the garbage collector.
 */
public class GcTask extends TimerTask {

    public GcTask(EventContext context) {
        Assert.notNull(context);
    }

    public void run() {
        System.gc();
    }
}
