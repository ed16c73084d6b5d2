/*
 * Session built around a connection made from window size, maximum packet size, timeout and
 * parameters. The constructor passes that connection and the manager to the superclass, then
 * registers the new session with ConnectionRegistry.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;

public class ConnectionSession extends AbstractSession {

  /**
   * Static because it runs inside the super(...) argument list, before any instance state exists.
   */
  protected static Connection2 createConnection(long windowSize,
                                                long maxPacketSize,
                                                long timeout,
                                                ConnectionParameters parameters,
                                                ConnectionManager handler) {
    return null;
  }

  public ConnectionSession(long windowSize,
                           long maxPacketSize,
                           long timeout,
                           ConnectionParameters parameters,
                           ConnectionManager handler) {
    super(createConnection(windowSize,
                           maxPacketSize,
                           timeout,
                           parameters,
                           handler),
          handler);
    // Runs only after the superclass constructor returns, so the registry receives a session whose
    // base state is already set.
    ConnectionRegistry.register(this);
  }
}
