package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.FileSource;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the client's connection settings (host, port, password, timeout) from the client configuration file.
 * A file that is missing or can't be read gives the default settings.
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
            configuration = new ManagerConfigurationFile(source).read();
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.FINE, source.toString(), e);
            configuration = new ManagerConfiguration();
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
