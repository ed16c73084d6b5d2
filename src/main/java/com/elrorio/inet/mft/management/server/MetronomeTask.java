package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Timer task of the server: on each tick it fires {@link CurrentTimeEvent} to the server and to every domain.
 */
public class MetronomeTask extends TimerTask {

    private final EventContext context;
    private final Logger logger = Logger.getLogger(MetronomeTask.class.getName());

    public MetronomeTask(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void run() {
        try {
            new CurrentTimeEvent(context).fire();
            for (Domain domain : new DomainListRequest(context).execute().getDomains()) {
                new CurrentTimeEvent(domain).fire();
            }
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }
}
