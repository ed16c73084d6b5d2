package com.elrorio.util.gui.tools;

/**
 * Thrown by {@link TaskPerformer#start()} when one of its tasks failed; the failure is the cause.
 */
public class TaskPerformer$ExecutionException extends Exception {
    public TaskPerformer$ExecutionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
