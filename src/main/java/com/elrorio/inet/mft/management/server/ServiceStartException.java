package com.elrorio.inet.mft.management.server;

/**
 * Thrown when a service may not be started in a domain.
 */
public class ServiceStartException extends ServerException {

    public ServiceStartException(Throwable cause) {
        super(cause);
    }

}
