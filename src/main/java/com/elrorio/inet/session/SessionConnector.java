package com.elrorio.inet.session;

import com.elrorio.inet.AbstractSession;
import com.elrorio.inet.ConnectionManager2;
import com.elrorio.inet.config.ClientConfig;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * A {@link Connector} that makes a new SSH connection for each {@link Connection} it opens;
 * the connection owns it and closes it with its session.
 */
public class SessionConnector implements Connector {
  private final ConnectionFactory connectionFactory;
  private final ConnectionParameters parameters;
  private final ClientConfig config;
  private final Opener opener;

  public SessionConnector(ConnectionFactory connectionFactory, ConnectionParameters parameters, ClientConfig config, Opener opener) {
    Assert.notNull(connectionFactory);
    Assert.notNull(parameters);
    Assert.notNull(config);
    Assert.notNull(opener);
    this.connectionFactory = connectionFactory;
    this.parameters = new ConnectionParameters(parameters);
    this.config = new ClientConfig(config);
    this.opener = opener;
  }

  public String getAddress() {
    return parameters.getHost();
  }

  public int getPort() {
    return parameters.getPort();
  }

  public long getTimeout() {
    return parameters.getConnectionTimeout();
  }

  public void setTimeout(long timeout) {
    parameters.setConnectionTimeout((int) timeout);
  }

  public Connection openConnection() throws IOException {
    ConnectionManager2 connection = connectionFactory.connect(parameters, config);
    try {
      opener.setConnection(connection);
      AbstractSession session = opener.createSession();
      return new SocketConnection2(connection, session, true);
    } catch (IOException e) {
      connection.close();
      throw e;
    }
  }

  public void close() {
  }
}
