package com.elrorio.inet.mft.monitor;

/**
 * Runs a rescan of the monitored directory each time the executor schedules it.
 */
final class StartupTask implements Runnable {

    private final DirectoryMonitorTask task;

    StartupTask(DirectoryMonitorTask task) {
        this.task = task;
    }

    public void run() {
        DirectoryMonitorTask.triggerRescan(task);
    }
}
