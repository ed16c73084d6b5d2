package com.elrorio;

import com.elrorio.inet.ftp2.StreamChecksum;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.inet.message.TransferState;
import com.elrorio.inet.ssh.SshParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The SFTP session (RemoteFileSystem) of the SFTP remote resources, over the SSH
 * {@link FileTransferClient}. Its members do the work that {@link SftpSession} (plain FTP) does under
 * the same names, as their callers use them: changeOwner changes the remote directory, removeDirectory
 * creates one, changeDirectory removes one and changeDirectoryOrCreate removes one with its content,
 * makeDirectory deletes a file, readStream stores a stream under a name not yet taken,
 * setPassiveMode/setSecureMode turn the log on and isSecureMode tells whether the session is connected.
 * What SFTP has no request for (modification time, checksums, copies, links, sizes) fails with a
 * {@link FileTransferException}.
 */
public class SshSession implements RemoteFileSystem {
	private static final int MODE_BINARY = 0;
	private static final int MODE_ASCII = 1;
	private static final int MODE_AUTO = 2;

	private final FileTransferClient client;
	private final Vector listeners = new Vector();
	private final String host;
	private String user;
	private String password;
	private int timeout;
	private boolean logging;
	private String encoding;
	private String localEncoding;
	private String serverType;
	private String proxyHost;
	private int transferMode = MODE_BINARY;
	private int status;
	private String statusName;

	/** A session to the server of the parameters; the client keeps its local files in the working directory. */
	public SshSession(SshParameters parameters) {
		this.host = parameters.getHost();
		this.user = parameters.getUserName();
		this.password = parameters.getPassword();
		this.timeout = parameters.getTimeout();
		client = new FileTransferClient(parameters, new File("."));
	}

	private static FileTransferException failure(Exception e) {
		return new FileTransferException(e.getMessage(), e);
	}

	// --- connection

	public void connect() throws FileTransferException {
		if (proxyHost != null)
			throw new FileTransferException("SFTP through a proxy is not supported: " + proxyHost);
		try {
			client.connect();
			applyTransferMode();
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void disconnect() throws FileTransferException {
		client.disconnect();
	}

	public void quit() throws FileTransferException {
		disconnect();
	}

	public void close() {
		client.disconnect();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public boolean isSecureMode() {
		return client.isConnected();
	}

	public void noop() throws FileTransferException {
		throw new FileTransferException("SFTP has no no-op request");
	}

	/** Cancels the transfer under way. */
	public void abort() throws FileTransferException {
		client.cancel();
	}

	/** Sends a command and gives the server's reply. */
	public String getServerMessage(String serverMessage) throws FileTransferException {
		try {
			return client.sendCommand(serverMessage);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public Object getHandle() {
		return client;
	}

	// --- settings

	public String getHostName() {
		return host;
	}

	public int getPort() {
		return client.getPort();
	}

	public void setPort(int port) {
		client.setPort(port);
	}

	public String getUserName() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) throws FileTransferException {
		this.password = password;
		client.setCredentials(user, password);
	}

	/** Connect timeout in milliseconds, as the parameters gave it. */
	public int getTimeout() {
		return timeout;
	}

	public int getRetries() {
		return timeout;
	}

	/** The timeout is the parameters' (the client takes it when made); kept for getTimeout. */
	public void setRetries(int numRetries) {
		timeout = numRetries;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public PrintStream getLog() {
		return client.getLogStream();
	}

	/** Sets the log stream; only before connecting. */
	public void setLogStream(PrintStream log) {
		client.setLogStream(log);
	}

	public void setPassiveMode(boolean passiveMode) {
		logging = passiveMode;
		client.setDebugLogging(passiveMode);
	}

	public boolean isPassiveMode() {
		return logging;
	}

	public void setSecureMode(boolean secureMode) {
		setPassiveMode(secureMode);
	}

	public void flush() {
		PrintStream log = client.getLogStream();
		if (log != null)
			log.flush();
	}

	public File getLocalDirectory() {
		return client.getLocalDirectory();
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

	/** The server type set; SFTP has no request that tells it. */
	public String getServerType() throws FileTransferException {
		if (serverType == null)
			throw new FileTransferException("SFTP reports no server type: " + host);
		return serverType;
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

	public boolean isAscii() {
		return client.getMode() == TransferState.MODE_TEXT;
	}

	public void setBinary(boolean binaryMode) throws FileTransferException {
		transferMode = binaryMode ? MODE_BINARY : MODE_ASCII;
		if (client.isConnected())
			applyTransferMode();
	}

	/** 0 binary, 1 text, 2 text as the server keeps it (compressed state); takes effect with the next transfer. */
	public void setTransferMode(int mode) {
		transferMode = mode;
	}

	private void applyTransferMode() throws FileTransferException {
		if (transferMode == MODE_AUTO) {
			client.setCompressed(true);
		} else if (transferMode == MODE_ASCII) {
			client.setTextMode();
		} else {
			client.setBinaryMode();
		}
	}

	// --- directories

	public String getCurrentDirectory() throws FileTransferException {
		return client.getCurrentDirectory();
	}

	/** Changes the remote directory. */
	public void changeOwner(String newOwner) throws FileTransferException {
		try {
			client.changeDirectory(newOwner);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/** Removes an (empty) remote directory. */
	public void changeDirectory(String remoteDir) throws FileTransferException {
		try {
			client.removeDirectory(remoteDir);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/** Removes a remote directory, with its content if recursive. */
	public void changeDirectoryOrCreate(String remoteDir, boolean create) throws FileTransferException {
		try {
			client.removeEntry(remoteDir, create);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/** Creates a remote directory. */
	public void removeDirectory(String directoryName) throws FileTransferException {
		try {
			client.createDirectory(directoryName);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/** Creates a remote directory; if recursive, its missing parents too. */
	public void createDirectory(String directoryName, boolean recursive) throws FileTransferException {
		if (!recursive) {
			removeDirectory(directoryName);
			return;
		}
		try {
			client.ensureDirectoryPath(directoryName);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public Enumeration listRoots() {
		Vector roots = new Vector();
		roots.addElement("/");
		return roots.elements();
	}

	/** The entries (RemoteFile2) of the current remote directory. */
	public Enumeration listFiles() throws FileTransferException {
		try {
			return toRemoteFiles(client.listCurrentDirectory());
		} catch (IOException e) {
			throw failure(e);
		}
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

	/** The entries of the current remote directory whose names match the regular expression. */
	public Enumeration listFilesMatching(String filter) throws FileTransferException {
		try {
			return toRemoteFiles(client.listDirectory(filter));
		} catch (IOException e) {
			throw failure(e);
		}
	}

	private static Enumeration toRemoteFiles(Enumeration entries) throws IOException {
		Vector files = new Vector();
		while (entries.hasMoreElements()) {
			FileEntry2 entry = (FileEntry2) entries.nextElement();
			RemoteFile2 file = new RemoteFile2();
			file.setName(entry.getName());
			file.setPath(entry.getPath());
			file.setDirectory(entry.isDirectory());
			file.setSize(entry.getLength());
			file.setModified(new Date(entry.getModifiedTime()));
			files.addElement(file);
		}
		return files.elements();
	}

	// --- files

	/** Deletes a remote file. */
	public void makeDirectory(String remoteDir) throws FileTransferException {
		removeFile(remoteDir);
	}

	public void deleteFile(String remoteFile) throws FileTransferException {
		removeFile(remoteFile);
	}

	public void removeFile(String fileName) throws FileTransferException {
		try {
			client.removeFile(fileName);
		} catch (IOException e) {
			throw failure(e);
		}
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

	public void renameFile(String oldFile, String newFile) throws FileTransferException {
		try {
			client.renameFile(oldFile, newFile);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public long getFileSizeBytes(String remoteFileName) throws FileTransferException {
		try {
			return client.getLongProperty(remoteFileName);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public Date getModifiedDate(String remoteFileName) throws FileTransferException {
		try {
			return client.getDateProperty(remoteFileName);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void setModifiedDate(String remoteFileName, Date modifiedDate) throws FileTransferException {
		throw new FileTransferException("the SFTP client cannot set the time of " + remoteFileName);
	}

	/** Sets the permissions (a mode, as its octal digits) of a remote path and, if recursive, of its content. */
	public void setPermissions(String remotePath, int permissions, boolean recursive) throws FileTransferException {
		try {
			client.setIntegerProperty(remotePath, Integer.parseInt(Integer.toOctalString(permissions & 0777)));
			if (!recursive || !client.getBooleanProperty(remotePath))
				return;
		} catch (IOException e) {
			throw failure(e);
		}
		String current = getCurrentDirectory();
		changeOwner(remotePath);
		try {
			for (Enumeration e = listFiles(); e.hasMoreElements(); ) {
				RemoteFile2 file = (RemoteFile2) e.nextElement();
				setPermissions(file.getName(), permissions, file.isDirectory());
			}
		} finally {
			changeOwner(current);
		}
	}

	public void changePermissions(String remoteFileName) throws FileTransferException {
		throw new FileTransferException("no permissions given for " + remoteFileName);
	}

	public void createSymlink(String linkName) throws FileTransferException {
		throw new FileTransferException("the SFTP client makes no symbolic links: " + linkName);
	}

	public void copyFile(String sourceFile, String destinationFile) throws FileTransferException {
		throw new FileTransferException("SFTP cannot copy on the server: " + sourceFile);
	}

	public void copyAll(Enumeration files) throws FileTransferException {
		throw new FileTransferException("SFTP cannot copy on the server");
	}

	public void moveFile(String remoteFileName) throws FileTransferException {
		throw new FileTransferException("no destination given for " + remoteFileName);
	}

	public void copyFileTo(String remoteHost, String localFile) {
		throw new UnsupportedOperationException("SFTP cannot copy between servers: " + remoteHost);
	}

	public void setFileSize(String uploadFile, long fileSize) throws FileTransferException {
		throw new FileTransferException("the SFTP client cannot set the size of " + uploadFile);
	}

	public void setFileSizeAt(String uploadFile, String remoteFileName, long fileSize) throws FileTransferException {
		throw new FileTransferException("the SFTP client cannot set the size of " + remoteFileName);
	}

	public void truncateFile(String remoteFileName, long targetSize) throws FileTransferException {
		throw new FileTransferException("the SFTP client cannot truncate " + remoteFileName);
	}

	// --- local files

	private static String name(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public File resolveLocalFile(String remoteFile) throws FileTransferException {
		return new File(client.getLocalDirectory(), name(remoteFile));
	}

	public File resolveFile(String localDirectory, String remoteFile) throws FileTransferException {
		return new File(localDirectory, name(remoteFile));
	}

	public File resolveRemoteFile(String fileName) {
		return new File(client.getLocalDirectory(), name(fileName));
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

	public InputStream openInputStream(String remoteFileName, long offset) throws FileTransferException {
		try {
			return client.openInputStream(remoteFileName, offset);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public OutputStream openOutputStream(String remoteFileName, long offset, boolean append)
			throws FileTransferException {
		try {
			return client.openOutputStream(remoteFileName, offset, append);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void downloadTo(OutputStream out, String remoteFileToDownload) throws FileTransferException {
		applyTransferMode();
		try {
			client.downloadToStream(out, remoteFileToDownload);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/** Downloads a remote file (its path) into the local directory. */
	public void downloadFile(File remoteFileToDownload) throws FileTransferException {
		downloadAs(remoteFileToDownload, resolveLocalFile(remoteFileToDownload.getPath()).getPath());
	}

	public void downloadAs(File remoteFile, String localPath) throws FileTransferException {
		applyTransferMode();
		String remotePath = remoteFile.getPath().replace(File.separatorChar, '/');
		try {
			client.downloadFileTo(new File(localPath).getAbsolutePath(), remotePath);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	private void upload(File file, String remoteName, boolean append) throws FileTransferException {
		applyTransferMode();
		try {
			client.uploadEntryAs(file, remoteName, append);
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

	/** Uploads a file; appending resumes the remote file at its length. */
	public void uploadAsAppend(File fileToUpload, String remoteFileName, boolean append) throws FileTransferException {
		upload(fileToUpload, remoteFileName, append);
	}

	/** Uploads a file to a remote path in the transfer mode given (0 binary, 1 text, 2 server text), appending if asked. */
	public void uploadWithOptions(File fileToUpload, int option, boolean append, String remotePath)
			throws FileTransferException {
		setTransferMode(option);
		upload(fileToUpload, remotePath, append);
	}

	public void writeBytes(byte[] bytes, String remoteFileName) throws FileTransferException {
		writeBytesAppend(bytes, remoteFileName, false);
	}

	public void writeBytesAppend(byte[] bytes, String remoteFileName, boolean append) throws FileTransferException {
		try {
			client.uploadBytes(bytes, remoteFileName, append);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/** Appends text (in the remote charset if set) to a remote file. */
	public void appendFile(String append, String remoteFileName, boolean isText) throws FileTransferException {
		try {
			writeBytesAppend(encoding == null ? append.getBytes() : append.getBytes(encoding), remoteFileName, true);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/**
	 * Stores a stream in the current remote directory under the name given or, if that is taken, the name
	 * with the first free number appended, and returns the name.
	 */
	public String readStream(InputStream stream, String fileName) throws FileTransferException {
		String name = fileName;
		for (int i = 1; exists(name); i++)
			name = fileName + i;
		try {
			client.uploadStream(stream, name);
		} catch (IOException e) {
			throw failure(e);
		}
		return name;
	}

	private boolean exists(String name) {
		try {
			client.getLongProperty(name);
			return true;
		} catch (IOException e) {
			return false;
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

	public String getFileChecksum(String filename) throws FileTransferException {
		throw new FileTransferException("SFTP has no checksum request: " + filename);
	}
}
