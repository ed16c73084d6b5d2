/*
 * Holds one file and a polling interval for a FileMonitorThread, which start launches and stop
 * halts cooperatively through the running flag. The static accessors take the monitor as an
 * argument, so thread-side code in the package can read the file, the interval and the flag, and
 * can set the flag.
 */
package com.elrorio;

import java.io.File;
import java.util.Vector;

public class FileMonitor {
	private boolean running = false;

	private File file;

	private FileMonitorThread thread;

	private Vector listeners = new Vector();

	private int interval;

	public FileMonitor(File f, int howOften) {
		this.file = f;
		this.interval = howOften;
	}

        public void start() {
		synchronized (this) {
			// A thread is created only while running is false; since start never sets it, a
			// repeated start is refused only after setRunning(monitor, true).
			if (!running) {
				thread = new FileMonitorThread(this);
				thread.start();
			}
		}
	}

        /**
         * Clears the flag only; the thread is not interrupted or joined.
         */
        public void stop() {
		running = false;
	}

	static boolean setRunning(FileMonitor monitor, boolean flag) {
		return (monitor.running = flag);
	}

	static File getFile(FileMonitor monitor) {
		return monitor.file;
	}

	static boolean isRunning(FileMonitor monitor) {
		return monitor.running;
	}

	static int getInterval(FileMonitor monitor) {
		return monitor.interval;
	}

}
