package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

/**
 * Event context bound to a connection.
 * 
 */
public interface ConnectionContext extends EventContext, ContextSupport, ContextEventListener {

  /**
   * Get connection assigned to context.
   * 
   * @return a Connection object.
   */
  public Connection getConnection();

  /**
   * Set connection to the context.
   * 
   * @param connection
   *                   a Connection object.
   */
  public void setConnection(Connection connection);

  /**
   * Disconnect the context.
   */
  public void disconnect();

  /**
   * Tell whether the context is connected.
   * 
   * @return a boolean representing connection state.
   */
  public boolean isConnected();

}
