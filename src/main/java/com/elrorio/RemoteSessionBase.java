package com.elrorio;

import com.elrorio.inet.ftp2.StreamChecksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * What the FTP session ({@link SftpSession}), the SFTP session ({@link SshSession}) and the WebDAV
 * session ({@link WebDavSession}) share: their settings, listeners and status, the worker owning them,
 * the listings, deletions and transfers built on the other members, and the local files. The members keep the meanings their callers use (see the two sessions).
 */
abstract class RemoteSessionBase implements RemoteFileSystem {
	static final int MODE_BINARY = 0;
	static final int MODE_ASCII = 1;
	static final int MODE_AUTO = 2;

	final Vector listeners = new Vector();
	final String host;
	int port;
	String user;
	String password;
	int timeout;
	boolean logging;
	String encoding;
	String localEncoding;
	String serverType;
	String proxyHost;
	int transferMode = MODE_BINARY;
	int status;
	String statusName;
	/** The protocol ("FTP", "SFTP", "WebDAV") and the client ("FTP", "the SFTP client") the failures name. */
	private final String protocol;
	private final String clientName;
	private Object owner = this;

	RemoteSessionBase(String host, String user, String password, String protocol, String clientName) {
		this.host = host;
		this.user = user;
		this.password = password;
		this.protocol = protocol;
		this.clientName = clientName;
	}

	static FileTransferException failure(Exception e) {
		return new FileTransferException(e.getMessage(), e);
	}

	/** Fails if a proxy is set: the protocol is not taken through one. */
	void checkNoProxy() throws FileTransferException {
		if (proxyHost != null)
			throw new FileTransferException(protocol + " through a proxy is not supported: " + proxyHost);
	}

	/** Gives the client the transfer mode set. */
	abstract void applyTransferMode() throws FileTransferException;

	// --- connection

	/** The worker thread using the session: reconnect and isReady wait until its current transfer is done. */
	public void setOwner(WorkerThread owner) {
		this.owner = owner;
	}

	/** Drops the connection if any and connects again. */
	public void reconnect() throws FileTransferException {
		synchronized (owner) {
			close();
			connect();
		}
	}

	/** True when connected and the server answers a no-op. */
	public boolean isReady() {
		synchronized (owner) {
			if (!isConnected())
				return false;
			try {
				noop();
				return true;
			} catch (FileTransferException e) {
				return false;
			}
		}
	}

	public void quit() throws FileTransferException {
		disconnect();
	}

	public boolean isSecureMode() {
		return isConnected();
	}

	// --- settings

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPassword(String password) throws FileTransferException {
		this.password = password;
	}

	public String getHostName() {
		return host;
	}

	public String getUserName() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getRetries() {
		return timeout;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/** Passive (true) or active data connections; only FTP has the choice. */
	public void setEnabled(boolean passive) {
	}

	public boolean isPassiveMode() {
		return logging;
	}

	public void setSecureMode(boolean secureMode) {
		setPassiveMode(secureMode);
	}

	public String getEncoding() {
		return encoding;
	}

	public void setRemoteCharset(String charset) {
		encoding = charset;
	}

	public void setCharset(String charset) {
		encoding = charset;
	}

	public void setLocalEncoding(String localEncoding) {
		this.localEncoding = localEncoding;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(String name, int status) {
		statusName = name;
		this.status = status;
	}

	public void reset() {
		status = 0;
		statusName = null;
	}

	public void addEventListener(RemoteEventListener listener) {
		listeners.addElement(listener);
	}

	public void removeEventListener(RemoteEventListener listener) {
		listeners.removeElement(listener);
	}

	// --- transfer type

	public void setBinary(boolean binaryMode) throws FileTransferException {
		transferMode = binaryMode ? MODE_BINARY : MODE_ASCII;
		if (isConnected())
			applyTransferMode();
	}

	public void setTransferMode(int mode) {
		transferMode = mode;
	}

	// --- directories

	public Enumeration listRoots() {
		Vector roots = new Vector();
		roots.addElement("/");
		return roots.elements();
	}

	public Enumeration listFilesIn(String remoteDir) throws FileTransferException {
		String current = getCurrentDirectory();
		changeOwner(remoteDir);
		try {
			return listFiles();
		} finally {
			changeOwner(current);
		}
	}

	public Enumeration listDirectories() throws FileTransferException {
		Vector directories = new Vector();
		for (Enumeration e = listFiles(); e.hasMoreElements(); ) {
			RemoteFile2 file = (RemoteFile2) e.nextElement();
			if (file.isDirectory())
				directories.addElement(file);
		}
		return directories.elements();
	}

	/** Creates a remote directory; if recursive, its missing parents first. */
	public void createDirectory(String directoryName, boolean recursive) throws FileTransferException {
		if (recursive) {
			String[] parts = directoryName.split("/");
			String path = directoryName.startsWith("/") ? "" : null;
			for (int i = 0; i < parts.length - 1; i++) {
				if (parts[i].length() == 0)
					continue;
				path = path == null ? parts[i] : path + "/" + parts[i];
				try {
					removeDirectory(path);
				} catch (FileTransferException e) {
					// exists already, or fails again below
				}
			}
		}
		removeDirectory(directoryName);
	}

	/** The entries of the current remote directory whose names match the regular expression. */
	public Enumeration listFilesMatching(String filter) throws FileTransferException {
		Pattern pattern = Pattern.compile(filter);
		Vector matching = new Vector();
		for (Enumeration e = listFiles(); e.hasMoreElements(); ) {
			RemoteFile2 file = (RemoteFile2) e.nextElement();
			if (pattern.matcher(file.getName()).matches())
				matching.addElement(file);
		}
		return matching.elements();
	}

	// --- files

	/** Deletes a remote file. */
	public void makeDirectory(String remoteDir) throws FileTransferException {
		removeFile(remoteDir);
	}

	public void deleteFile(String remoteFile) throws FileTransferException {
		removeFile(remoteFile);
	}

	/** Deletes the entries given (RemoteFile2, directories with their content, or path names). */
	public void deleteAll(Enumeration files) throws FileTransferException {
		while (files.hasMoreElements()) {
			Object file = files.nextElement();
			if (file instanceof RemoteFile2 && ((RemoteFile2) file).isDirectory())
				changeDirectoryOrCreate(((RemoteFile2) file).getPath(), true);
			else
				removeFile(file instanceof RemoteFile2 ? ((RemoteFile2) file).getPath() : file.toString());
		}
	}

	public void changePermissions(String remoteFileName) throws FileTransferException {
		throw new FileTransferException("no permissions given for " + remoteFileName);
	}

	/** Sets the permissions of the entries of the current remote directory, then changes back to the directory given. */
	void setPermissionsOfEntries(int permissions, String back) throws FileTransferException {
		try {
			for (Enumeration e = listFiles(); e.hasMoreElements(); ) {
				RemoteFile2 file = (RemoteFile2) e.nextElement();
				setPermissions(file.getName(), permissions, file.isDirectory());
			}
		} finally {
			changeOwner(back);
		}
	}

	public void copyFile(String sourceFile, String destinationFile) throws FileTransferException {
		throw new FileTransferException(protocol + " cannot copy on the server: " + sourceFile);
	}

	public void copyAll(Enumeration files) throws FileTransferException {
		throw new FileTransferException(protocol + " cannot copy on the server");
	}

	public void moveFile(String remoteFileName) throws FileTransferException {
		throw new FileTransferException("no destination given for " + remoteFileName);
	}

	public void copyFileTo(String remoteHost, String localFile) {
		throw new UnsupportedOperationException(protocol + " cannot copy between servers: " + remoteHost);
	}

	public void setFileSize(String uploadFile, long fileSize) throws FileTransferException {
		throw new FileTransferException(clientName + " cannot set the size of " + uploadFile);
	}

	public void setFileSizeAt(String uploadFile, String remoteFileName, long fileSize) throws FileTransferException {
		throw new FileTransferException(clientName + " cannot set the size of " + remoteFileName);
	}

	public void truncateFile(String remoteFileName, long targetSize) throws FileTransferException {
		throw new FileTransferException(clientName + " cannot truncate " + remoteFileName);
	}

	// --- local files

	private static String name(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public File resolveLocalFile(String remoteFile) throws FileTransferException {
		return new File(getLocalDirectory(), name(remoteFile));
	}

	public File resolveFile(String localDirectory, String remoteFile) throws FileTransferException {
		return new File(localDirectory, name(remoteFile));
	}

	public File resolveRemoteFile(String fileName) {
		return new File(getLocalDirectory(), name(fileName));
	}

	public void setLastModified(File targetFile, long lastModifiedMillis) throws FileTransferException {
		if (!targetFile.setLastModified(lastModifiedMillis))
			throw new FileTransferException(targetFile.getPath());
	}

	public void deleteLocalFile(File fileToDelete) throws FileTransferException {
		if (!fileToDelete.delete())
			throw new FileTransferException(fileToDelete.getPath());
	}

	// --- transfers

	/** Downloads a remote file (its path) into the local directory. */
	public void downloadFile(File remoteFileToDownload) throws FileTransferException {
		downloadAs(remoteFileToDownload, resolveLocalFile(remoteFileToDownload.getPath()).getPath());
	}

	/** Copies up to limit bytes. */
	static void copy(InputStream in, OutputStream out, long limit) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while (limit > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, limit))) != -1) {
			out.write(buffer, 0, n);
			limit -= n;
		}
	}

	public void downloadTo(OutputStream out, String remoteFileToDownload) throws FileTransferException {
		try {
			InputStream in = openInputStream(remoteFileToDownload, 0);
			try {
				copy(in, out, Long.MAX_VALUE);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/** Uploads a file under the remote name, appending to the remote file if asked. */
	abstract void upload(File file, String remoteName, boolean append) throws FileTransferException;

	/** Uploads a file through a stream of the remote file (openOutputStream). */
	void uploadThroughStream(File file, String remoteName, boolean append) throws FileTransferException {
		try {
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = openOutputStream(remoteName, 0, append);
				try {
					copy(in, out, Long.MAX_VALUE);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void uploadFile(File fileToUpload) {
		try {
			upload(fileToUpload, fileToUpload.getName(), false);
		} catch (FileTransferException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void uploadFileOption(File fileToUpload, boolean option) throws FileTransferException {
		upload(fileToUpload, fileToUpload.getName(), option);
	}

	public void uploadTo(String remotePath, File fileToUpload) throws FileTransferException {
		upload(fileToUpload, remotePath, false);
	}

	public void uploadAs(File fileToUpload, String remoteFileName) throws FileTransferException {
		upload(fileToUpload, remoteFileName, false);
	}

	/** Uploads a file; appending adds to the remote file. */
	public void uploadAsAppend(File fileToUpload, String remoteFileName, boolean append) throws FileTransferException {
		upload(fileToUpload, remoteFileName, append);
	}

	/** Uploads a file to a remote path in the transfer mode given (0 binary, 1 text, 2 by content), appending if asked. */
	public void uploadWithOptions(File fileToUpload, int option, boolean append, String remotePath)
			throws FileTransferException {
		setTransferMode(option);
		upload(fileToUpload, remotePath, append);
	}

	public void writeBytesAppend(byte[] bytes, String remoteFileName, boolean append) throws FileTransferException {
		try {
			OutputStream out = openOutputStream(remoteFileName, 0, append);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void writeBytes(byte[] bytes, String remoteFileName) throws FileTransferException {
		writeBytesAppend(bytes, remoteFileName, false);
	}

	/** Appends text (in the remote charset if set) to a remote file. */
	public void appendFile(String append, String remoteFileName, boolean isText) throws FileTransferException {
		try {
			writeBytesAppend(encoding == null ? append.getBytes() : append.getBytes(encoding), remoteFileName, true);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	// --- checksums

	/** The CRC32 (hex) of a local file. */
	public String computeChecksum(File fileName) throws FileTransferException {
		try {
			InputStream in = new FileInputStream(fileName);
			try {
				return Long.toHexString(new StreamChecksum().computeChecksum(in, fileName.length()));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw failure(e);
		}
	}
}
