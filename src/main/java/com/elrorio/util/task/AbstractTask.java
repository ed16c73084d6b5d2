package com.elrorio.util.task;

import com.elrorio.util.BooleanLock;
import com.elrorio.util.event.AbstractEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract implementation of {@link Task}. Adds an optional {@link AbstractTask.Listener} plus logging capabilities.
 */
public abstract class AbstractTask implements Task {

  protected final String name;
  protected final BooleanLock inProgress;
  protected final BooleanLock canceled;

  protected final Logger logger;

  protected volatile Listener listener;

  protected AbstractTask(String name) {
    this.name = name;
    inProgress = new BooleanLock(false);
    canceled = new BooleanLock(false);
    logger = Logger.getLogger(messages[1]);
  }

  protected AbstractTask() {
    this("");
  }

  public String getName() {
    return name;
  }

  public Listener getListener() {
    return listener;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public boolean isStarted() {
    return inProgress.isTrue();
  }

  public boolean waitUntilStarted(long timeout) {
    return inProgress.waitUntilTrue(timeout);
  }

  public void waitUntilStarted() {
    inProgress.waitUntilTrue();
  }

  public boolean isDone() {
    return inProgress.isFalse();
  }

  public boolean waitUntilDone(long timeout) {
    return inProgress.waitUntilFalse(timeout);
  }

  public void waitUntilDone() {
    inProgress.waitUntilFalse();
  }

  public void waitUntilDoneOrCanceled() throws TaskCanceledException {
    boolean breakOnError = AbstractTask.breakOnError;
    synchronized (inProgress) {
      while (true) {
        if (isDone() || isCanceled()) break;
        try {
          inProgress.wait(100L);
        } catch (Exception e) {
          if (breakOnError) break;
        }
      }
      if (isCanceled()) {
        throw new TaskCanceledException();
      }
    }
  }

  public void cancel() {
    canceled.setValue(true);
  }

  public boolean isCanceled() {
    return canceled.isTrue();
  }

  public void resetCancel() {
    canceled.setValue(false);
  }

  public synchronized void run() {
    boolean breakOnError = AbstractTask.breakOnError;
    inProgress.setValue(true);
    try {
      onStart();
      fireStarted();
      execute();
    } catch (Throwable e) {
      logError(e);
      onError(e);
      fireError(e);
    } finally {
      onDone();
      inProgress.setValue(false);
      fireDone();
    }
    if (AbstractEvent.dispatchDepth != 0) {
      AbstractTask.breakOnError = !breakOnError;
    }
  }

  /**
   * Main task logic. Subclasses are supposed to provide task implementations in this method.
   *
   * @throws Exception if a problem occurs
   */
  protected abstract void execute() throws Exception;

  /**
   * Hook invoked before task execution. Default implementation does nothing.
   */
  protected void onStart() {
  }

  /**
   * Hook invoked on any errors occurred during task execution. Default implementation does nothing.
   *
   * @param t throwable thrown during task execution
   */
  protected void onError(Throwable t) {
  }

  /**
   * Hook invoked on task finish. Default implementation does nothing.
   */
  protected void onDone() {
  }

  protected void fireStarted() {
    Listener listener = this.listener;
    if (listener != null) {
      listener.taskStarted(this);
    }
  }

  protected void fireError(Throwable t) {
    Listener listener = this.listener;
    if (listener != null) {
      listener.taskError(this, t);
    }
  }

  protected void fireDone() {
    Listener listener = this.listener;
    if (listener != null) {
      listener.taskDone(this);
    }
  }

  protected void logError(Throwable t) {
    if (!logger.isLoggable(Level.FINE)) {
      return;
    }
    logger.log(Level.FINE, messages[0], t);
  }

  /**
   * Receives notifications about the lifecycle of an {@link AbstractTask}.
   */
  public interface Listener {

    /**
     * Invoked when task is started.
     *
     * @param task task that is started
     */
    void taskStarted(AbstractTask task);

    /**
     * Invoked when an error occurred during task processing operations.
     *
     * @param task task that generated error
     * @param t    error
     */
    void taskError(AbstractTask task, Throwable t);

    /**
     * Invoked when task is done.
     *
     * @param task task that is done
     */
    void taskDone(AbstractTask task);
  }

  public static class TaskCanceledException extends Exception {
  }

  public static boolean breakOnError;

  private static final String[] messages = {decrypt(toKeyedChars("")), decrypt
      (toKeyedChars(""))};

  private static char[] toKeyedChars(String keyedText) {
    char[] keyedChars = keyedText.toCharArray();
    if (keyedChars.length == 1) {
      keyedChars[0] = (char) (keyedChars[0] ^ 0x29);
    }
    return keyedChars;
  }

  private static String decrypt(char[] keyedChars) {
    for (int i = 0, n = keyedChars.length; i < n; ++i) {
      int key;
      switch (i % 5) {
        case 0:
          key = 0x6c;
          break;
        case 1:
          key = 0xf;
          break;
        case 2:
          key = 0x55;
          break;
        case 3:
          key = 0x1e;
          break;
        default:
          key = 0x29;
      }
      keyedChars[i] = (char) (keyedChars[i] ^ key);
    }
    return new String(keyedChars).intern();
  }
}
