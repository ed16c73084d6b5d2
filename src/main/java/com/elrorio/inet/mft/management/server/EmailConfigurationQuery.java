package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

/**
 * Asks the server for its current e-mail settings and e-mail texts (EmailServiceConfigHandler answers).
 */
public class EmailConfigurationQuery extends AbstractEvent {

    private EmailServiceConfiguration configuration;
    private Properties properties;

    public EmailConfigurationQuery(EventContext context) {
        super(context);
    }

    public void setConfiguration(EmailServiceConfiguration configuration, Properties properties) {
        this.configuration = configuration;
        this.properties = properties;
        setHandled();
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public EmailConfigurationQuery load() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ViewFlags) handler).fillStatus(this);
    }
}
