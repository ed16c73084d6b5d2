package com.elrorio.inet.session;

import com.elrorio.inet.AbstractSession;
import com.elrorio.inet.ConnectionManager2;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * The {@link Opener} of a subsystem session: opens the channel through its
 * {@link SocketProvider} and starts the subsystem on it.
 */
public class ConnectionOptions implements Opener {
  private final SocketProvider provider;
  private final String subsystem;
  private final boolean debug;
  private ConnectionManager2 connection;

  public ConnectionOptions(SocketProvider provider, String subsystem, boolean debug) {
    Assert.notNull(provider);
    Assert.notNull(subsystem);
    this.provider = provider;
    this.subsystem = subsystem;
    this.debug = debug;
  }

  public String getSubsystem() {
    return subsystem;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setConnection(ConnectionManager2 connection) {
    Assert.notNull(connection);
    this.connection = connection;
  }

  public AbstractSession createSession() throws IOException {
    Assert.notNull(connection);
    return provider.open(connection, subsystem);
  }
}
