package com.elrorio.util.task;

/**
 * Task Executor Interface that defines maintenance and execution capabilities.
 */
public interface TaskExecutor {

  /**
   * Submits task to the executor.
   *
   * @param task a task to execute
   */
  void addTask(Task task);

  /**
   * Starts task executor.
   */
  void start();

  /**
   * Stops task executor.
   */
  void stop();
}
