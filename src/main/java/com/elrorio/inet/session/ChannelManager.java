package com.elrorio.inet.session;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the {@link Exchange}s of one interactive session ({@link SftpClient}): keeps the
 * exchanges in progress and the first error one of them met.
 */
public class ChannelManager {
  final SftpClient channel;
  private final List running = new ArrayList();
  private Exception error;

  public ChannelManager(SftpClient channel) {
    Assert.notNull(channel);
    this.channel = channel;
  }

  public SftpClient getChannel() {
    return channel;
  }

  public synchronized void exchangeStarted(Exchange exchange) {
    running.add(exchange);
  }

  public synchronized void exchangeFinished(Exchange exchange) {
    running.remove(exchange);
    notifyAll();
  }

  /** Stops the exchange that failed and keeps the error. */
  public void handleError(Exchange exchange, Exception cause) {
    synchronized (this) {
      if (error == null) {
        error = cause;
      }
      running.remove(exchange);
      notifyAll();
    }
    channel.removeListener(exchange);
    exchange.stop();
  }

  public synchronized Exception getError() {
    return error;
  }

  public synchronized boolean isRunning() {
    return !running.isEmpty();
  }
}
