package com.elrorio;

import java.io.File;

/**
 * The thread of a {@link FileBatchRunner}: one pass over the runner's files,
 * an interval (milliseconds) apart, keeping their last modification times;
 * the runner counts as running until the pass is over.
 */
class FileScanThread extends Thread {
	private final FileBatchRunner runner;

	private long[] lastModified;

	FileScanThread(FileBatchRunner runner) {
		super("FileScanThread");
		this.runner = runner;
		setDaemon(true);
	}

	public void run() {
		FileBatchRunner.setRunning(runner, true);
		try {
			File[] files = FileBatchRunner.getFiles(runner);
			lastModified = new long[files.length];
			for (int i = 0; i < files.length; i++) {
				if (i > 0) {
					sleep(FileBatchRunner.getInterval(runner));
				}
				lastModified[i] = files[i].lastModified();
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			FileBatchRunner.setRunning(runner, false);
		}
	}
}
