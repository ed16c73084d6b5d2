/*
 * Receives the HTTP and HTTPS permission flags that HttpService.export pushes out.
 */
package com.elrorio.inet.mft.transport.web.storage;

public interface HttpService$Exporter {

  void setHttpAllowed(boolean httpAllowed);

  void setHttpsAllowed(boolean httpsAllowed);

}
