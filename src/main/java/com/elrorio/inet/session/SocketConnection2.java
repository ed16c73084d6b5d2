package com.elrorio.inet.session;

import com.elrorio.inet.AbstractSession;
import com.elrorio.inet.ConnectionManager2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link Connection} implementation which exposes the streams of an
 * {@link AbstractSession} and the socket of a {@link ConnectionManager2}.
 * <p>
 * Closing it closes the session and, if it owns the socket, the
 * {@link ConnectionManager2} as well.
 */
public class SocketConnection2 implements Connection {
  /** The {@link ConnectionManager2} whose socket this SocketConnection uses. */
  private ConnectionManager2 socket;
  
  /** The {@link AbstractSession} which carries data to and from this SocketConnection's socket. */
  private AbstractSession streams;
  
  /** Indicates whether closing this SocketConnection also closes its ConnectionManager. */
  private boolean ownsSocket;

  public SocketConnection2(ConnectionManager2 socket, AbstractSession streams, boolean ownsSocket) {
    Assert.notNull( socket );
    Assert.notNull( streams );
    
    this.socket = socket;
    this.streams = streams;
    this.ownsSocket = ownsSocket;
  }
  
  public String getRemoteAddress() {
    return socket.getConnection().getSocket().getInetAddress().getHostAddress();
  }
  
  public int getRemotePort() {
    return socket.getConnection().getSocket().getPort();
  }
  
  public String getLocalAddress() {
    return socket.getConnection().getSocket().getLocalAddress().getHostAddress();
  }
  
  public int getLocalPort() {
    return socket.getConnection().getSocket().getLocalPort();
  }
  
  public long getTimeout() throws IOException {
    return socket.getConnection().getSocket().getSoTimeout();
  }

  public void setTimeout(long newTimeout) throws IOException {
    socket.getConnection().getSocket().setSoTimeout((int)newTimeout);
  }

  public InputStream getInputStream() throws IOException {
    return streams.getInputStream();
  }
  
  public OutputStream getOutputStream() throws IOException {
    return streams.getOutputStream();
  }
  
  public boolean isClosed() {
    return streams.isClosed();
  }
  
  /** Returns this SocketConnection's ConnectionManager. */
  public ConnectionManager2 getSocket() {
    return socket;
  }

  /** Returns this SocketConnection's {@link AbstractSession}. */
  public AbstractSession getStreams() {
    return streams;
  }

  /** Indicates whether closing this SocketConnection also closes its ConnectionManager. */
  public boolean isOwnsSocket() {
    return ownsSocket;
  }

  public void close() {
    streams.close();

    if (ownsSocket) {
      socket.close();
    }
  }
}
