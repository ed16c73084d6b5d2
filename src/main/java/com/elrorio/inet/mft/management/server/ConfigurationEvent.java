/*
 * Collects Configuration objects from bound handlers. The caller creates the event, calls
 * dispatch, which runs the handlers, lets each handler add entries with addConfiguration, then
 * reads them back with getConfigurations.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of an event transmitting service configuration data.
 */
public class ConfigurationEvent
    extends AbstractEvent
{

    /**
     * Entries are stored in insertion order.
     */
    private final List configurations;

    public ConfigurationEvent(EventContext eventContext)
    {
        super(eventContext);
        configurations = new ArrayList();
    }

    public void addConfiguration(Configuration configuration)
    {
        // A null configuration goes through Assert.notNull before it reaches the list.
        Assert.notNull(configuration);
        configurations.add(configuration);
    }

    public Configuration[] getConfigurations()
    {
        // Each call returns a new array, so changing it does not change the event's list.
        return (Configuration[])(Configuration[])configurations.toArray(new Configuration[configurations.size()]);
    }

    public ConfigurationEvent dispatch()
    {
        iterateHandlers();
        // Returns the event itself, so a caller can chain getConfigurations right after dispatch.
        return this;
    }

    /**
     * Every handler bound to this event must be a ConfigurationHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((ConfigurationHandler)eventHandler).handle(this);
    }
}
