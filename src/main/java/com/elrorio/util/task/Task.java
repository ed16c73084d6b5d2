package com.elrorio.util.task;

/**
 * A unit of work that a {@link TaskExecutor} runs.
 */
public interface Task extends Runnable {
}
