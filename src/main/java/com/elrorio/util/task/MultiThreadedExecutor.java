/*
 * Runs each added task immediately on a new thread; start and stop do nothing, so started threads
 * are not tracked or stopped.
 */
package com.elrorio.util.task;

public class MultiThreadedExecutor implements TaskExecutor {

  private final boolean daemon;

  public MultiThreadedExecutor(boolean daemon) {
    this.daemon = daemon;
  }

  public boolean isDaemon() {
    return daemon;
  }

  public synchronized void addTask(Task task) {
    Thread thread = new Thread(task);
    thread.setDaemon(daemon);
    thread.start();
  }

  public void start() {
  }

  public void stop() {
  }
}
