package com.elrorio;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.inet.message.TransferState;
import com.elrorio.inet.ssh.SshParameters;

import java.io.File;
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
public class SshSession extends RemoteSessionBase implements RemoteFileSystem {
	private final FileTransferClient client;

	/** A session to the server of the parameters; the client keeps its local files in the working directory. */
	public SshSession(SshParameters parameters) {
		super(parameters.getHost(), parameters.getUserName(), parameters.getPassword(), "SFTP", "the SFTP client");
		this.timeout = parameters.getTimeout();
		client = new FileTransferClient(parameters, new File("."));
	}

	// --- connection

	public void connect() throws FileTransferException {
		checkNoProxy();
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

	public void close() {
		client.disconnect();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	/** SFTP has no no-op request: asks for the attributes of the current remote directory. */
	public void noop() throws FileTransferException {
		try {
			client.getBooleanProperty(client.getCurrentDirectory());
		} catch (IOException e) {
			throw failure(e);
		}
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

	public int getPort() {
		return client.getPort();
	}

	public void setPort(int port) {
		client.setPort(port);
	}

	public void setPassword(String password) throws FileTransferException {
		this.password = password;
		client.setCredentials(user, password);
	}

	/** The timeout is the parameters' (the client takes it when made); kept for getTimeout. */
	public void setRetries(int numRetries) {
		timeout = numRetries;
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

	public void flush() {
		PrintStream log = client.getLogStream();
		if (log != null)
			log.flush();
	}

	public File getLocalDirectory() {
		return client.getLocalDirectory();
	}

	/** The server type set; SFTP has no request that tells it. */
	public String getServerType() throws FileTransferException {
		if (serverType == null)
			throw new FileTransferException("SFTP reports no server type: " + host);
		return serverType;
	}

	// --- transfer type

	public boolean isAscii() {
		return client.getMode() == TransferState.MODE_TEXT;
	}

	void applyTransferMode() throws FileTransferException {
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

	/** The entries (RemoteFile2) of the current remote directory. */
	public Enumeration listFiles() throws FileTransferException {
		try {
			return toRemoteFiles(client.listCurrentDirectory());
		} catch (IOException e) {
			throw failure(e);
		}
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

	public void removeFile(String fileName) throws FileTransferException {
		try {
			client.removeFile(fileName);
		} catch (IOException e) {
			throw failure(e);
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
		setPermissionsOfEntries(permissions, current);
	}

	public void createSymlink(String linkName) throws FileTransferException {
		throw new FileTransferException("the SFTP client makes no symbolic links: " + linkName);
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

	public void downloadAs(File remoteFile, String localPath) throws FileTransferException {
		applyTransferMode();
		String remotePath = remoteFile.getPath().replace(File.separatorChar, '/');
		try {
			client.downloadFileTo(new File(localPath).getAbsolutePath(), remotePath);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	void upload(File file, String remoteName, boolean append) throws FileTransferException {
		applyTransferMode();
		try {
			client.uploadEntryAs(file, remoteName, append);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void writeBytesAppend(byte[] bytes, String remoteFileName, boolean append) throws FileTransferException {
		try {
			client.uploadBytes(bytes, remoteFileName, append);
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

	public String getFileChecksum(String filename) throws FileTransferException {
		throw new FileTransferException("SFTP has no checksum request: " + filename);
	}
}
