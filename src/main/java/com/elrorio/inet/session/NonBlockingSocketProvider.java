package com.elrorio.inet.session;

/**
 * A {@link SocketProvider} that opens a session channel with the given window and
 * packet size and does not wait for the server to confirm the subsystem.
 */
public class NonBlockingSocketProvider extends BlockingSocketProvider {

  public NonBlockingSocketProvider(long windowSize, int packetSize) {
    super(windowSize, packetSize, false);
  }
}
