package com.elrorio.inet.mft.management.server;

/**
 * Thrown when a domain with the given name is not known to the server.
 */
public class DomainNotFoundException extends ServerException {

    public DomainNotFoundException(String domainName) {
        super(domainName);
    }

}
