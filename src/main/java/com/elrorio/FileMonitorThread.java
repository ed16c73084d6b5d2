package com.elrorio;

import java.io.File;

/**
 * The polling thread of a {@link FileMonitor}: while the monitor runs, it looks
 * at the file every interval (milliseconds) and keeps its last modification
 * time and length.
 */
class FileMonitorThread extends Thread {
	private final FileMonitor monitor;

	private long lastModified;

	private long length;

	FileMonitorThread(FileMonitor monitor) {
		super("FileMonitorThread");
		this.monitor = monitor;
		setDaemon(true);
	}

	public void run() {
		FileMonitor.setRunning(monitor, true);
		File file = FileMonitor.getFile(monitor);
		lastModified = file.lastModified();
		length = file.length();
		while (FileMonitor.isRunning(monitor)) {
			try {
				sleep(FileMonitor.getInterval(monitor));
			} catch (InterruptedException e) {
				break;
			}
			if (file.lastModified() != lastModified || file.length() != length) {
				lastModified = file.lastModified();
				length = file.length();
			}
		}
		FileMonitor.setRunning(monitor, false);
	}
}
