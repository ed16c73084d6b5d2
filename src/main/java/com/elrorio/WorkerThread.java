package com.elrorio;

import java.io.File;

/**
 * A transfer thread of a {@link WorkerThreadGroup}: takes the planned entries
 * (RemoteFileInfo) off the group's queue one by one and uploads (direction 0)
 * or downloads (direction 1) each through its own session, retrying a failed
 * file up to the client's retry count. Its {@link WatchdogThread} keeps the
 * session alive between the files.
 */
public class WorkerThread extends ThreadBase {
	/** The number of the worker in its group. */
	int index;

	/** The attempts per file (and per reconnect of the watchdog). */
	int maxAttempts;

	/** 0 upload, 1 download. */
	int direction;

	TransferClient client;

	ConnectionSettings connectionSettings;

	/** The local directory of the transfer. */
	File target;

	/** The session of this worker, set by the group. */
	RemoteSessionBase session;

	/** True once the worker has finished, successfully or not. */
	volatile boolean done = false;

	public WorkerThread(WorkerThreadGroup group, int index, int direction, TransferClient client,
			ConnectionSettings connectionSettings, File target) {
		super(group, "WorkerThread-" + index);
		this.index = index;
		this.direction = direction;
		this.client = client;
		this.connectionSettings = connectionSettings;
		this.target = target;
		this.maxAttempts = Math.max(1, client.getRetryCount());
	}

	@Override
	public void run() {
		try {
			WorkerThreadGroup group = (WorkerThreadGroup) getThreadGroup();
			// the client's levels: 2 binary, 1 ASCII, 0 by content; the session's: 0 binary, 1 ASCII, 2 by content
			session.setTransferMode(2 - client.getBufferSize());
			if (client.isDebug() && client.getLog() != null) {
				session.setLogStream(client.getLog());
				session.setPassiveMode(true);
			}
			RemoteFileInfo info;
			while ((info = (RemoteFileInfo) group.pollQueue()) != null) {
				checkAborted();
				transfer(info);
			}
		} catch (Exception e) {
			ThreadGroup group = getThreadGroup();
			if (group != null) {
				group.uncaughtException(this, e);
			}
		} finally {
			synchronized (this) {
				done = true;
				session.close();
			}
		}
	}

	/**
	 * Transfers one file, connecting first if needed and reconnecting between
	 * attempts.
	 */
	private void transfer(RemoteFileInfo info) throws TransferException {
		String relative = info.getFullPath();
		while (relative.startsWith("/")) {
			relative = relative.substring(1);
		}
		File localFile = new File(target, relative);
		String remoteDirectory = connectionSettings.getRemoteDirectory();
		String remotePath = remoteDirectory.endsWith("/") || remoteDirectory.length() == 0 ? remoteDirectory + relative
				: remoteDirectory + "/" + relative;

		for (int attempt = 1;; attempt++) {
			checkAborted();
			long start = System.currentTimeMillis();
			try {
				synchronized (this) {
					if (!session.isConnected()) {
						session.connect();
					}
					if (direction == 0) {
						upload(localFile, remotePath, info);
					} else {
						download(remotePath, localFile, info);
					}
				}
				long end = System.currentTimeMillis();
				String source = direction == 0 ? localFile.getAbsolutePath() : remotePath;
				String destination = direction == 0 ? remotePath : localFile.getAbsolutePath();
				client.logFileTransfer(new TransferRecord(source, destination, start, end, direction));
				client.fireProgressEvent(new FileEntry2(remotePath, localFile.getAbsolutePath(), direction, index,
						attempt, localFile.length(), end, session));
				return;
			} catch (FileTransferException e) {
				if (attempt >= maxAttempts) {
					throw new TransferException(e.getMessage() + " (" + attempt + "): " + remotePath, e);
				}
				client.log(e.getMessage() + " (" + attempt + "): " + remotePath);
				synchronized (this) {
					session.close();
				}
			}
		}
	}

	private void upload(File localFile, String remotePath, RemoteFileInfo info) throws FileTransferException {
		int slash = remotePath.lastIndexOf('/');
		if (slash > 0 && slash > connectionSettings.getRemoteDirectory().length()) {
			try {
				session.createDirectory(remotePath.substring(0, slash), true);
			} catch (FileTransferException e) {
				// exists already
			}
		}
		session.uploadAs(localFile, remotePath);
		if (info.getDate() != null) {
			try {
				session.setModifiedDate(remotePath, info.getDate());
			} catch (FileTransferException e) {
				// the server keeps its own time; the next run compares by it
			}
		}
	}

	private void download(String remotePath, File localFile, RemoteFileInfo info) throws FileTransferException {
		File parent = localFile.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		session.downloadAs(new File(remotePath), localFile.getAbsolutePath());
		if (info.getDate() != null) {
			localFile.setLastModified(info.getDate().getTime());
		}
	}
}
