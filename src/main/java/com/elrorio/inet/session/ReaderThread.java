package com.elrorio.inet.session;

import com.elrorio.util.Assert;

/**
 * Watches an {@link Exchange} that has sent its text: when its reply has not ended within
 * the exchange's time-out, the exchange's manager is told of the failure.
 */
class ReaderThread extends Thread {
  private static final long POLL_INTERVAL = 100L;

  private final Exchange exchange;
  private final Object monitor;

  ReaderThread(Exchange exchange, Object monitor) {
    Assert.notNull(exchange);
    Assert.notNull(monitor);
    this.exchange = exchange;
    this.monitor = monitor;
    setDaemon(true);
  }

  public void run() {
    Exchange.setActive(exchange, true);
    long deadline = System.currentTimeMillis() + exchange.getTimeout();
    try {
      synchronized (monitor) {
        while (!exchange.isDone()) {
          long left = deadline - System.currentTimeMillis();
          if (left <= 0L) {
            break;
          }
          monitor.wait(Math.min(left, POLL_INTERVAL));
        }
      }
      if (!exchange.isDone()) {
        ChannelManager manager = Exchange.getManagerOf(exchange);
        if (manager != null) {
          manager.handleError(exchange, new ExchangeException2(String.valueOf(exchange.getTimeout())));
        }
      }
    } catch (InterruptedException e) {
    } finally {
      Exchange.setActive(exchange, false);
    }
  }
}
