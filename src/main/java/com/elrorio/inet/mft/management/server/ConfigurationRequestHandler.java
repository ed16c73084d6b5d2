/*
 * Contract for receivers of ConfigurationRequest events; LogService answers them with a domain's
 * stored or default log configuration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationRequestHandler extends EventHandler {
    void handle(ConfigurationRequest event);
}
