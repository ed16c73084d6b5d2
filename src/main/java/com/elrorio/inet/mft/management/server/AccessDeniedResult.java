package com.elrorio.inet.mft.management.server;

/**
 * Result of a service creation that the licence or an access guard refused.
 */
public class AccessDeniedResult extends ServerException {

    public AccessDeniedResult() {
    }

}
