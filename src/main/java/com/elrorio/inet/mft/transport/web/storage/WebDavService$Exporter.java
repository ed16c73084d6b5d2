/*
 * Receives the three access flags that WebDavService.export writes back out.
 */
package com.elrorio.inet.mft.transport.web.storage;

public interface WebDavService$Exporter {
    void setHttpAllowed(boolean allowed);

    void setHttpsAllowed(boolean allowed);

    void setAppletAllowed(boolean allowed);
}
