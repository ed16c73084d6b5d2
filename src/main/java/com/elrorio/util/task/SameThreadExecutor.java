/*
 * Runs each added task synchronously on the caller's thread; start and stop do nothing.
 */
package com.elrorio.util.task;

public class SameThreadExecutor implements TaskExecutor {

  public void addTask(Task task) {
    task.run();
  }

  public void start() {

  }

  public void stop() {

  }
}
