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
 * A {@link Connector} which instantiates a {@link ConnectionManager2} on
 * construction, and creates a {@link Connection} on request.
 */
public class ParamConnector implements Connector {
  /** Used to create the connection with a remote machine */
  private ConnectionFactory connectionFactory;

  /** Identifies the connection. */
  private ConnectionParameters parameters;
  
  /** Specifies the kind of connection. */
  private ClientConfig config;
  
  /** Creates a session on top of the connection. */
  private Opener listener;
  
  /** The manager wrapping the socket connection presented in Connections created by this object. */
  private ConnectionManager2 connection;
  
  /**
   * Constructs connection manager initialized with a connection based on given parameters, and using a
   * {@link ConnectionFactory} to create connection with remote server.
   * 
   * @throws IOException if connection cannot be opened.
   */
  public ParamConnector(ConnectionFactory connectionFactory, ConnectionParameters parameters, ClientConfig config, Opener listener) throws IOException {
    Assert.notNull( connectionFactory );
    Assert.notNull( parameters );
    Assert.notNull( config );
    Assert.notNull( listener );
    
    this.connectionFactory = connectionFactory;
    this.parameters = new ConnectionParameters(parameters);
    this.config = new ClientConfig(config);
    this.listener = listener;
    this.connection = this.connectionFactory.connect(this.parameters, this.config);
  }

  public ConnectionFactory getConnectionFactory() {
    return connectionFactory;
  }

  public ConnectionParameters getParameters() {
    return new ConnectionParameters(parameters);
  }

  public ClientConfig getConfig() {
    return new ClientConfig(config);
  }

  public Opener getListener() {
    return listener;
  }

  public void setListener(Opener listener) {
    Assert.notNull( listener );
    this.listener = listener;
  }

  public String getAddress() {
    return parameters.getHost();
  }

  public int getPort() {
    return parameters.getPort();
  }

  /**
   * Returns the connection time-out value of the connections this object
   * creates.
   */
  public long getTimeout() {
    return parameters.getConnectionTimeout();
  }

  /**
   * Sets the connection time-out value.
   * 
   * @throws IOException if an I/O error occurs. <br>
   */
  public void setTimeout(long newTimeout) throws IOException {
    parameters.setConnectionTimeout( (int)newTimeout );
  }

  public boolean isConnected() {
    return  connection.isConnected();
  }
  
  public Connection openConnection() throws IOException {
    listener.setConnection( connection );
    AbstractSession streams = listener.createSession();
    return new SocketConnection2( connection, streams, false );
  }
  
  public void close() {
    connection.close();
  }
}
