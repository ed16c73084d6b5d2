package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the configuration classes of the service factories (LogService names LogConfiguration).
 */
public class ConfigurationClassesEvent extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(ConfigurationClassesEvent event);
    }

    private final List classes = new ArrayList();

    public ConfigurationClassesEvent(EventContext context) {
        super(context);
    }

    public void addConfigurationClass(Class configurationClass) {
        Assert.notNull(configurationClass);
        if (!classes.contains(configurationClass)) {
            classes.add(configurationClass);
        }
    }

    public Class[] getConfigurationClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public ConfigurationClassesEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
