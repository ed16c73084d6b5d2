package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.MemorySource;

import java.io.IOException;

/**
 * Reads the client's connection settings (host, port, password, timeout) from the client configuration file.
 * A file that is missing or can't be read gives the file's default settings; a damaged one is reported.
 */
public class ConfigurationLoader {

    public static final String CONFIGURATION_FILE = "client.cfg";

    private final EventContext context;
    private final DataSource source;
    private ManagerConfiguration configuration;

    public ConfigurationLoader(EventContext context) {
        this(context, new FileSource(CONFIGURATION_FILE));
    }

    public ConfigurationLoader(EventContext context, DataSource source) {
        Assert.notNull(context);
        Assert.notNull(source);
        this.context = context;
        this.source = source;
    }

    public ConfigurationLoader load() {
        try {
            configuration = new ManagerConfigurationFile(source.readAllowed() ? source : new MemorySource()).read();
        } catch (IOException e) {
            throw new IllegalStateException(source.toString(), e);
        }
        return this;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public DataSource getSource() {
        return source;
    }
}
