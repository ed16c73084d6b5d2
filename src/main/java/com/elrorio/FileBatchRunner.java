/*
 * Holds a fixed array of files and a polling interval for a FileScanThread. The static accessors
 * take the runner as an argument, giving code elsewhere in the package access to the files, the
 * interval and the running flag.
 */
package com.elrorio;

import java.io.File;

public class FileBatchRunner {
	private boolean running = false;

	private FileScanThread thread;

	private File[] files;

	private int interval;

	public FileBatchRunner(File[] files, int interval) {
		this.files = files;
		this.interval = interval;
	}

	public void start() {
		synchronized (this) {
			// A new thread is created only while running is false. This method never sets the flag
			// itself, so a second start is refused only after setRunning(runner, true).
			if (!running) {
				thread = new FileScanThread(this);
				thread.start();
			}
		}
	}

	/**
	 * Clears the flag only; the thread is neither interrupted nor joined here.
	 */
	public void stop() {
		running = false;
	}

	static File[] getFiles(FileBatchRunner r) {
		return r.files;
	}

	static boolean setRunning(FileBatchRunner r,
		boolean flag) {
		return (r.running = flag);
	}

	static int getInterval(FileBatchRunner r) {
		return r.interval;
	}

}
