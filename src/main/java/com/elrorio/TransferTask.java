package com.elrorio;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for a transfer task. A transfer task is responsible for connecting
 * to the remote, and creating worker threads which upload/download a file or
 * directory.
 */
public class TransferTask extends ThreadBase {

	protected TransferClient log;
	protected ConnectionSettings connectionSettings;
	protected File localFile;
	protected int direction;
	protected Vector localEntries;
	protected Vector remoteEntries;
	protected WorkerThreadGroup subTask = null;
	protected RemoteFileSystem session = null;
	private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")) };

	/**
	 * Initialize the local/remote data vectors, and store the instance
	 * variables.
	 * 
	 * @param tg
	 *            the ThreadGroup to use for the TransferTask thread.
	 * @param log
	 *            the transfer log.
	 * @param connectionSettings
	 *            the settings that are copied and used to create a new
	 *            RemoteFileSystem.
	 * @param localFile
	 *            the local location or path.
	 * @param direction
	 *            the transfer direction.
	 */
	public TransferTask(ThreadGroup tg, TransferClient log, ConnectionSettings connectionSettings, File localFile,
			int direction) {
		super(tg, strings[27]);
		this.log = log;
		this.connectionSettings = new ConnectionSettings(connectionSettings);
		this.localFile = localFile;
		this.direction = direction;
		this.localEntries = new Vector();
		this.remoteEntries = new Vector();
	}

	/**
	 * Connect to the remote server and list the remote and local trees.
	 * 
	 * @throws TransferException
	 *             if connecting or listing failed.
	 */
	protected void connect() throws TransferException {
		int a = PathUtils.abortFlag;
		try {
			session = connectionSettings.createSession();
			session.setSecureMode(log.isEnabled());
			session.connect();
			log.log(strings[8] + connectionSettings.getUser() + "" + connectionSettings.getHost()
					+ strings[15] + connectionSettings.getPort()
					+ strings[4]
					+ connectionSettings.getConnectionName() + "");

		} catch (Exception e) {
			throw new TransferException(strings[3] + connectionSettings.getUser()
					+ "" + connectionSettings.getHost() + strings[15] + connectionSettings.getPort()
					+ strings[4]
					+ connectionSettings.getConnectionName() + "", e);
		}
		checkAborted();

		if(true) {
			log.log(strings[13]);
			try {
				if(!connectionSettings.getRemoteDirectory().startsWith("")) {
					String wd = session.getCurrentDirectory();
					if(wd.endsWith("")) {
						connectionSettings.setRemoteDirectory(wd
								+ connectionSettings.getRemoteDirectory());
					} else {
						connectionSettings.setRemoteDirectory(wd + "" + connectionSettings.getRemoteDirectory());
					}
				}
				log.log(strings[9] + connectionSettings.getRemoteDirectory());

				session.changeOwner(connectionSettings.getRemoteDirectory());
				listRemoteTree(connectionSettings.getRemoteDirectory(), "", remoteEntries, log.isPassive(), log.getRetryCount(),
						log.getMode() == 1, log.getMode() == 0,
						log.getMode() == 2);
				session.disconnect();
			} catch (Exception e) {
				if((e.getMessage().indexOf(strings[0])) != -1) {
					throw new TransferException(e.getMessage());
				}
				if(direction == 1 || e.getMessage().indexOf(strings[6]) >= 0) {
					throw new TransferException(strings[14], e);
				}
			}
			checkAborted();
			log.log(strings[2] + remoteEntries.size() + strings[11]);
		}

		if(true) {
			log.log(strings[10]);
			try {
				log.log(strings[12] + this.localFile.getAbsolutePath());
				listLocalTree(this.localFile.getAbsolutePath(), "", localEntries, log.isPassive());
			}

			catch (Exception e) {
				if((e.getMessage().indexOf(strings[0])) != -1) {
					throw new TransferException(e.getMessage());
				}
				if(e.getMessage().indexOf(strings[5]) != -1 && direction == 0) {
					throw new TransferException(e.getMessage());
				}
				if(direction == 0) {
					throw new TransferException(strings[1], e);
				}
			}
			checkAborted();
			log.log(strings[7] + localEntries.size() + strings[11]);

			for (int i = 0; i < localEntries.size(); i++) {
				RemoteFileInfo info = (RemoteFileInfo) localEntries.elementAt(i);
				log.log(info.getFullPath());

				if(a != 0)
					break;
			}
		}
	}

	/**
	 * Remove any files we want to ignore from the directory listings.
	 */
	protected void applyFilters() {
		if(log.getRemotePath() != null && log.getRemotePath().trim().length() > 0) {
			log.log(strings[32] + log.getRemotePath().trim() + "");
			PathUtils.removeByName(remoteEntries, true, log.getRemotePath());
			PathUtils.removeByName(localEntries, true, log.getRemotePath());
		}

		if(log.getHost() != null && log.getHost().trim().length() > 0) {
			log.log(strings[31] + log.getHost().trim() + "");
			PathUtils.removeByName(remoteEntries, false, log.getHost());
			PathUtils.removeByName(localEntries, false, log.getHost());
		}
	}

	/**
	 * Build the list of files to transfer by comparing the remote and local
	 * listings, directories left out.
	 * 
	 * @return the entries to transfer, or null for an unknown direction.
	 */
	protected Vector buildPlan() {
		Vector remoteEntries2 = PathUtils.withoutDirectories(remoteEntries);
		Vector localEntries2 = PathUtils.withoutDirectories(localEntries);

		Vector nonmatchingEntries = null;

		if(direction == 1) {
			nonmatchingEntries = PathUtils.excludeMatching(localEntries2, remoteEntries2, log.getMode());
		}
		if(direction == 0) {
			nonmatchingEntries = PathUtils.excludeMatching(remoteEntries2, localEntries2, log.getMode());
		}

		return nonmatchingEntries;
	}

	/**
	 * Build the array of entries that are deleted when running in secure mode.
	 * 
	 * @return the entries to delete, sorted by depth.
	 */
	protected Object[] buildFileArray() {
		Vector results = new Vector();

		if(direction == 0) {
			results = PathUtils.excludeMatching(localEntries, remoteEntries, -1);
		}

		if(direction == 1) {
			results = PathUtils.excludeMatching(remoteEntries, localEntries, -1);
		}

		return PathUtils.sortByDepth(results.toArray());
	}

	/**
	 * Delete a list of local or remote files. This is only called if the log is
	 * in secure mode. Directories are only deleted when they are empty.
	 * 
	 * @param entries
	 *            the local or remote directories/files to remove.
	 * @throws TransferException
	 *             if the file could not be deleted.
	 */
	protected void deleteFiles(Object[] entries) throws TransferException {
		int c = PathUtils.abortFlag;
		RemoteFileSystem secondSession = null;
		try {
			secondSession = connectionSettings.createSession();
		} catch (FileTransferException e) {
			throw new TransferException(e.getMessage(), e);
		}

		for (int i = 0; i < entries.length; i++) {
			boolean erased = false;
			String path = null;
			// a single attempt per entry
			for (int j = 1; j <= 1; j++) {
				try {
					RemoteFileInfo info = (RemoteFileInfo) entries[i];
					if(direction == 1) {
						path = localFile + info.getFullPath();
					}
					if(direction == 0) {
						path = connectionSettings.getRemoteDirectory() + info.getFullPath();

						secondSession.setSecureMode(log.isEnabled());
						if(!secondSession.isSecureMode()) {
							secondSession.connect();
						}
					}
					boolean emptyDirectory = true;
					if(info.isDirectory()) {

						if(direction == 1) {
							emptyDirectory = new File(path).list().length == 0;
						}
						if(direction == 0) {
							emptyDirectory = !hasChildren(path, log.getRetryCount());
						}
					}
					checkAborted();
					if(emptyDirectory) {
						if(direction == 1) {

							erased = new File(path).delete();
						}
						if(direction == 0) {
							if(info.isDirectory()) {
								secondSession.changeDirectory(path);

								if(c != 0)
									secondSession.makeDirectory(path);
							} else {
								secondSession.makeDirectory(path);
							}
							erased = true;
						}
					}
					break;
				} catch (FileTransferException e) {
					if(direction == 1 && e.getMessage().trim().startsWith("")
							|| direction == 0 && e.getMessage().toLowerCase().indexOf(strings[18]) >= 0) {
						erased = true;
						checkAborted();
						if(c == 0)
							break;
					}
					if(j >= log.getRetryCount()) {
						throw new TransferException(strings[19] + j + strings[17] + path, e);
					}
					try {
						secondSession.disconnect();
					} catch (Exception e1) {
					}
				}
			}
			if(erased) {
				log.fireFileEvent(new TextValue(path));
			} else {
				throw new TransferException(strings[16] + path);
			}
			if(c != 0)
				break;
		}

		if(direction == 0 && secondSession != null && secondSession.isSecureMode()) {
			try {
				secondSession.disconnect();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Perform the actual upload/download.
	 * 
	 * @throws TransferException
	 *             if a context-sensitive error occurred.
	 */
	protected void transfer() throws TransferException {
		int c = PathUtils.abortFlag;

		String fromPath = (direction == 1)
				? connectionSettings.getRemoteDirectory()
				: localFile.getAbsolutePath();
		String toPath = (direction == 1) ? localFile.getAbsolutePath() : connectionSettings.getRemoteDirectory();
		log.fireErrorEvent(new NameValuePair(fromPath, toPath));
		checkAborted();
		long startTime = System.currentTimeMillis();
		checkAborted();

		if(true) {
			connect();
			applyFilters();
		}
		checkAborted();

		try {
			subTask = new WorkerThreadGroup(this.getThreadGroup(), strings[30], connectionSettings, localFile,
					buildPlan(), direction, log);
		} catch (FileTransferException e) {
			throw new TransferException(e.getMessage(), e);
		}
		checkAborted();

		subTask.startAll();
		subTask.awaitCompletion();
		checkAborted();

		if(log.isSecure()) {
			deleteFiles(buildFileArray());
		}
		checkAborted();

		log.log(strings[29]
				+ connectionSettings.getUser()
				+ ""
				+ connectionSettings.getHost()
				+ "");

		log.fireTimeEvent(new NamedTimestamp(fromPath, toPath, System.currentTimeMillis() - startTime));
		if(c != 0) {
			AbstractEvent.dispatchDepth++;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		try {
			transfer();
		} catch (Exception e) {
			getThreadGroup().uncaughtException(this, e);
		}
	}

	/**
	 * Explore the remote tree, retrying the listing until the retry count is
	 * reached.
	 * 
	 * @param remotePath
	 *            the absolute remote parent directory we are listing.
	 * @param parentPath
	 *            the relative, child folder path we are listing.
	 * @param entries
	 *            a List that receives the listing.
	 * @param secure
	 *            true if subdirectories should be listed as well.
	 * @param retryCount
	 *            the maximum number of attempts.
	 * @param sizes
	 *            true if file sizes should be captured.
	 * @param dates
	 *            true if file dates should be captured.
	 * @param hashes
	 *            true if file checksums should be captured.
	 * @throws TransferException
	 *             if a context-sensitive error occurred.
	 */
	public void listRemoteTree(String remotePath, String parentPath, Vector entries, boolean secure, int retryCount,
			boolean sizes, boolean dates, boolean hashes) throws TransferException {

		int c = PathUtils.abortFlag;
		int attempts = 0;
		int listed = entries.size();

		while (true) {

			try {
				if(!session.isSecureMode()) {
					session.connect();
				}
				session.changeOwner(remotePath + parentPath);
				Enumeration files = session.listFiles();

				while (files.hasMoreElements()) {
					RemoteFile2 file = (RemoteFile2) files.nextElement();
					String fileName = file.getName();
					String completePathName = remotePath + parentPath + "" + fileName;

					if(fileName.equals("") || fileName.equals(strings[24]))
						continue;

					boolean directory = file.isDirectory();
					Date fileDate = null;
					long fileSize = -1;
					String remoteChecksum = null;
					if(!directory && dates) {

						fileDate = session.getModifiedDate(completePathName);
					}

					if(!directory && sizes) {
						fileSize = session.getFileSizeBytes(completePathName);
					}

					if(!directory && hashes) {

						if(connectionSettings.getProtocol() == 3) {
							throw new TransferException(strings[23]);
						} else if(connectionSettings.getProtocol() == 0) {
							remoteChecksum = ((SftpSession) session).getRemoteChecksum(completePathName);
						} else if((connectionSettings.getProtocol() == 2) || (connectionSettings.getProtocol() == 1)) {
							remoteChecksum = ((FtpSessionBase) session).getRemoteChecksum(completePathName);
						}
					}

					entries.add(new RemoteFileInfo(fileName, parentPath, fileSize, fileDate, remoteChecksum, directory));

					if(directory && secure) {
						listRemoteTree(remotePath, parentPath + "" + fileName, entries, secure, retryCount,
								sizes, dates, hashes);
					}

					if(c != 0)
						break;
				}
				if(true)
					break;
			} catch (Exception e) {
				if(e.getMessage().indexOf(strings[6]) >= 0) {
					throw new TransferException(strings[21], e);
				}
				if((e.getMessage().indexOf(strings[20])) != -1) {
					throw new TransferException(strings[22]);
				}
				if((e.getMessage().indexOf(strings[0])) != -1) {
					throw new TransferException(e.getMessage());
				}
				if(++attempts >= retryCount) {
					throw new TransferException(strings[25] + attempts, e);
				}
				// drop what the failed attempt added, the retry lists it again
				entries.setSize(listed);
				try {
					session.disconnect();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Explore the local tree. If the directory cannot be listed, it is created
	 * unless uploading, where an error is raised instead.
	 * 
	 * @param localPath
	 *            the absolute local parent directory we are listing.
	 * @param parentPath
	 *            the relative, child folder path we are listing.
	 * @param entries
	 *            a List that receives the listing.
	 * @param secure
	 *            true if subdirectories should be listed as well.
	 * @throws TransferException
	 *             if a context-sensitive error occurred.
	 */
	public void listLocalTree(String localPath, String parentPath, Vector entries, boolean secure)
			throws TransferException {
		int a = PathUtils.abortFlag;
		try {
			if(!session.isSecureMode()) {
				session.connect();
			}
			File[] files = new File(localPath + "" + parentPath).listFiles();

			if(files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					String localChecksum = computeHash(file);

					entries.add(new RemoteFileInfo(file.getName(), parentPath, file.length(),
							new Date(file.lastModified()), localChecksum, file.isDirectory()));

					if(file.isDirectory() && secure) {
						listLocalTree(localPath, parentPath + "" + file.getName(), entries, secure);
					}
					if(a != 0)
						break;
				}
				if(a == 0) {
					return;
				}
			}
			if(direction != 0) {
				String completePathName = localPath;
				if(StringTools.isValidString(parentPath)) {
					completePathName += "" + parentPath;
				}
				new File(completePathName).mkdirs();
				return;
			}

			throw new Exception(strings[28] + localPath
					+ ""
					+ parentPath);
		} catch (Exception e) {
			throw new TransferException(e.getMessage());
		}
	}

	/**
	 * Obtain a checksum for the local file through the current session.
	 * 
	 * @param file
	 *            the local file.
	 * @return the checksum, or null for directories.
	 * @throws TransferException
	 *             if the checksum could not be obtained.
	 */
	private String computeHash(File file) throws TransferException {
		String localChecksum = null;
		try {
			if(!file.isDirectory()) {
				if(connectionSettings.getProtocol() == 0) {
					localChecksum = ((SftpSession) session).getLocalChecksum(file);
				} else if(connectionSettings.getProtocol() != 3) {
					localChecksum = ((FtpSessionBase) session).getLocalChecksum(file);
				} else if((connectionSettings.getProtocol() == 3) && (log.getMode() == 2)) {
					throw new TransferException(strings[23]);
				}
			}
			return localChecksum;
		} catch (Exception e) {
			throw new TransferException(e.getMessage());
		}
	}

	/**
	 * Determines if a remote directory has children, which is necessary to
	 * know when running in secure mode.
	 * 
	 * @param path
	 *            the remote path to check for children.
	 * @param retryCount
	 *            the maximum number of attempts.
	 * @return true if the directory contains any child directories.
	 */
	public boolean hasChildren(String path, int retryCount) throws TransferException {
		int a = PathUtils.abortFlag;
		int attempts = 0;

		while (true) {

			try {

				if(!session.isSecureMode()) {
					session.connect();
				}
				session.changeOwner(path);

				Enumeration directories = session.listDirectories();

				while (directories.hasMoreElements()) {
					String fileName = (String) directories.nextElement();
					if(!fileName.equalsIgnoreCase("") && !fileName.equalsIgnoreCase(strings[24])) {
						return true;
					}

					if(a != 0)
						break;
				}
				if(a == 0) {
					return false;
				}
				if(true)
					break;
			} catch (Exception e) {
				if(++attempts >= retryCount) {
					throw new TransferException(strings[26] + attempts, e);
				}
				try {
					session.disconnect();
				} catch (Exception e2) {
				}
			}
		}
		return false;
	}

	private static char[] toXorChars(String str) {
		char[] c = str.toCharArray();
		if(c.length == 1)
			c[0] ^= 0x5a;
		return c;
	}

	private static String xorDecode(char[] str) {
		char[] chars = str;
		for (int i = 0, n = chars.length; i < n; ++i) {
			char ch = chars[i];
			switch (i % 5) {
			case 0:
				ch = (char) (ch ^ 0x31);
				break;

			case 1:
				ch = (char) (ch ^ 0x13);
				break;

			case 2:
				ch = (char) (ch ^ 0x18);
				break;

			case 3:
				ch = (char) (ch ^ 0x4a);
				break;

			default:
				ch = (char) (ch ^ 0x5a);
				break;
			}
			chars[i] = ch;
		}
		return new String(chars).intern();
	}
}
