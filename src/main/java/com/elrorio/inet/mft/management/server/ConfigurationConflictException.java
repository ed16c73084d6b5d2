package com.elrorio.inet.mft.management.server;

/**
 * Thrown when failover settings would bind to what the running failover service already binds to.
 */
public class ConfigurationConflictException extends Exception {

    public ConfigurationConflictException(String message) {
        super(message);
    }

}
