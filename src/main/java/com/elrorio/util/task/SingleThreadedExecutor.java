/*
 * Executes queued tasks one at a time on one worker thread: addTask appends to a FIFO, start
 * launches the loop in run and waits until it is live, and stop sets canceled and interrupts the
 * worker.
 */
package com.elrorio.util.task;

import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.FIFO;
import com.elrorio.util.event.AbstractEvent;

public class SingleThreadedExecutor implements TaskExecutor {

  protected final boolean daemon;
  protected final BooleanLock inProgress;
  protected final BooleanLock canceled;
  protected final FIFO tasks;

  protected Thread thread;

  public SingleThreadedExecutor(boolean daemon) {
    boolean breakOnError = AbstractTask.breakOnError;
    this.daemon = daemon;
    inProgress = new BooleanLock(false);
    canceled = new BooleanLock(false);
    tasks = new FIFO();
    if (breakOnError) {
      int n = AbstractEvent.dispatchDepth;
      AbstractEvent.dispatchDepth = ++n;
    }
  }

  public boolean isDaemon() {
    return daemon;
  }

  public void addTask(Task task) {
    Assert.notNull(task);
    tasks.add(task);
  }

  public synchronized void start() {
    // Returning early keeps repeated start calls from launching a second worker.
    if (isStarted()) {
      return;
    }
    inProgress.setValue(false);
    canceled.setValue(false);
    thread = new Thread(new Runnable() {
      public void run() {
        SingleThreadedExecutor.this.run();
      }
    });
    thread.setDaemon(daemon);
    thread.start();
    // Blocks until the worker sets inProgress, so isStarted is true once start returns.
    inProgress.waitUntilTrue();
  }

  public synchronized void stop() {
    canceled.setValue(true);
    if (thread != null) {
      // canceled is read only before each task, so a running task continues unless it reacts to
      // the interrupt.
      thread.interrupt();
    }
  }

  public synchronized boolean isStarted() {
    return inProgress.isTrue();
  }

  public synchronized int getTasksCount() {
    return tasks.getSize();
  }

  protected void run() {
    boolean breakOnError = AbstractTask.breakOnError;
    inProgress.setValue(true);
    while (canceled.isFalse()) {
      try {
        Task task = (Task) tasks.remove();
        task.run();
      } catch (Throwable t) {
        if (breakOnError) {
          break;
        }
      }
    }
    // Cleared on exit so isStarted reports false and a later start can launch a new worker.
    inProgress.setValue(false);
  }
}
