package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;

/**
 * Writes the client's connection settings back to the source they were loaded from.
 * A failed write is thrown as IllegalStateException.
 */
public class ConfigurationSaver {

    private final EventContext context;
    private final ManagerConfiguration configuration;
    private final DataSource source;

    public ConfigurationSaver(EventContext context, ManagerConfiguration configuration, DataSource source) {
        Assert.notNull(context);
        Assert.notNull(configuration);
        Assert.notNull(source);
        this.context = context;
        this.configuration = configuration;
        this.source = source;
    }

    public void save() {
        try {
            new ManagerConfigurationFile(source).write(configuration);
        } catch (IOException e) {
            throw new IllegalStateException(source.toString(), e);
        }
    }
}
