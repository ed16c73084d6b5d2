package com.elrorio;

/**
 * Base class of the transfer threads: a thread that can be told to stop by
 * interrupting it (or its thread group), and checks for that between steps.
 */
public class ThreadBase extends Thread {

	/** The watchdog's sleeping step in milliseconds. */
	public static final int WATCHDOG_INTERVAL = 1000;

	static boolean singlePass;

	public ThreadBase(ThreadGroup group, String name) {
		super(group, name);
	}

	/**
	 * @throws TransferException
	 *             if this thread has been interrupted, i.e. the transfer was
	 *             cancelled or failed elsewhere.
	 */
	protected void checkAborted() throws TransferException {
		if(isInterrupted()) {
			throw new TransferException(new InterruptedException());
		}
	}
}
