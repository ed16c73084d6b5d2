package com.elrorio.inet.session;

import com.elrorio.inet.AbstractSession;
import com.elrorio.inet.ConnectionManager2;
import com.elrorio.inet.SshSessionChannel;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * A {@link SocketProvider} that opens a session channel with the given window and
 * packet size and waits for the server to confirm the subsystem (NonBlockingSocketProvider does not wait).
 */
public class BlockingSocketProvider implements SocketProvider {
  private final long windowSize;
  private final int packetSize;
  private final boolean waitForReply;

  public BlockingSocketProvider(long windowSize, int packetSize) {
    this(windowSize, packetSize, true);
  }

  protected BlockingSocketProvider(long windowSize, int packetSize, boolean waitForReply) {
    this.windowSize = windowSize;
    this.packetSize = packetSize;
    this.waitForReply = waitForReply;
  }

  public AbstractSession open(ConnectionManager2 connection, String subsystem) throws IOException {
    Assert.notNull(connection);
    Assert.notNull(subsystem);
    SshSessionChannel channel = connection.openChannel(windowSize, packetSize);
    try {
      channel.sendRequestWithReply(subsystem, waitForReply);
    } catch (IOException e) {
      channel.close();
      throw e;
    }
    return channel;
  }
}
