package com.elrorio;

import com.elrorio.inet.ftp2.DirectoryEntry2;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.FtpException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The plain FTP session (RemoteFileSystem) of the synchronization tool and of the FTP remote
 * resources, over the {@link FtpClient}; its events go to the {@link RemoteEventListener}s through
 * an {@link EventRelay}. Several methods serve under other names, as their callers use them:
 * changeOwner changes the remote directory, removeDirectory creates one, changeDirectory removes
 * one and changeDirectoryOrCreate removes one with its content, makeDirectory deletes a file,
 * readStream stores a stream under a unique name, setPassiveMode/setSecureMode turn the log on and
 * isSecureMode tells whether the session is connected.
 */
public class SftpSession extends RemoteSessionBase implements RemoteFileSystem {
	protected final FtpClient client;
	private PrintStream log;
	private File localDirectory = new File(".");

	public SftpSession(String host, String user, String password, int port) {
		super(host, user, password, "FTP", "FTP");
		this.port = port;
		client = createClient(host, user, password, port);
		client.addListener(new EventRelay(this));
	}

	/** The FTP client of the session; secured sessions give a TLS one. */
	protected FtpClient createClient(String host, String user, String password, int port) {
		return new FtpClient(host, user, password, port);
	}

	/** The listeners (RemoteEventListener) of a session. */
	public static Vector getListeners(SftpSession session) {
		return session.listeners;
	}

	// --- connection

	public void connect() throws FileTransferException {
		checkNoProxy();
		client.setUser(user);
		client.setPassword(password);
		client.setPort(port);
		client.setTimeout(timeout);
		client.setDebugStream(log);
		client.setDebug(logging);
		try {
			client.connect();
			applyTransferMode();
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	public void disconnect() throws FileTransferException {
		try {
			client.disconnect();
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	public void close() {
		try {
			client.disconnect();
		} catch (FtpException e) {
			// the control connection is closed anyway
		}
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void noop() throws FileTransferException {
		command("NOOP");
	}

	public void abort() throws FileTransferException {
		command("ABOR");
	}

	private String command(String command) throws FileTransferException {
		try {
			return client.sendCommand(command);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	/** Sends a command and gives the server's reply. */
	public String getServerMessage(String serverMessage) throws FileTransferException {
		return command(serverMessage);
	}

	public Object getHandle() {
		return client;
	}

	// --- settings

	/** Sets the timeout in milliseconds (the resource descriptor's timeout). */
	public void setRetries(int numRetries) {
		timeout = numRetries;
		client.setTimeout(timeout);
	}

	/** Passive (true) or active data connections. */
	public void setEnabled(boolean passive) {
		client.setPassive(passive);
	}

	public PrintStream getLog() {
		return log;
	}

	public void setLogStream(PrintStream log) {
		this.log = log;
		client.setDebugStream(log);
	}

	public void setPassiveMode(boolean passiveMode) {
		logging = passiveMode;
		client.setDebug(passiveMode);
	}

	public void flush() {
		if (log != null)
			log.flush();
	}

	public File getLocalDirectory() {
		return localDirectory;
	}

	/** The server's system type (SYST) unless one was set. */
	public String getServerType() throws FileTransferException {
		if (serverType != null)
			return serverType;
		String reply = command("SYST");
		return reply.substring(reply.lastIndexOf('\n') + 1).substring(4).trim();
	}

	// --- transfer type

	public boolean isAscii() {
		return transferMode == MODE_ASCII;
	}

	void applyTransferMode() throws FileTransferException {
		try {
			if (transferMode == MODE_AUTO) {
				client.setAuto(true);
			} else if (transferMode == MODE_ASCII) {
				client.setAscii();
			} else {
				client.setBinary();
			}
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	// --- directories

	public String getCurrentDirectory() throws FileTransferException {
		try {
			return client.getDir();
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	/** Changes the remote directory. */
	public void changeOwner(String newOwner) throws FileTransferException {
		try {
			client.changeDirectory(newOwner);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	/** Removes an (empty) remote directory. */
	public void changeDirectory(String remoteDir) throws FileTransferException {
		try {
			client.deleteDir(remoteDir, false);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	/** Removes a remote directory, with its content if recursive. */
	public void changeDirectoryOrCreate(String remoteDir, boolean create) throws FileTransferException {
		try {
			client.deleteDir(remoteDir, create);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	/** Creates a remote directory. */
	public void removeDirectory(String directoryName) throws FileTransferException {
		try {
			client.makeDirectory(directoryName);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	/** The entries (RemoteFile2) of the current remote directory. */
	public Enumeration listFiles() throws FileTransferException {
		Vector files = new Vector();
		try {
			String directory = client.getDir();
			for (Enumeration e = client.getDirListing(); e.hasMoreElements(); )
				files.addElement(toRemoteFile((DirectoryEntry2) e.nextElement(), directory));
		} catch (FtpException e) {
			throw failure(e);
		}
		return files.elements();
	}

	private RemoteFile2 toRemoteFile(DirectoryEntry2 entry, String directory) throws FtpException {
		RemoteFile2 file = new RemoteFile2();
		file.setName(entry.getName());
		file.setPath(directory.endsWith("/") ? directory + entry.getName() : directory + "/" + entry.getName());
		file.setDirectory(entry.isDirectory());
		try {
			file.setSize(Long.parseLong(entry.getSize()));
		} catch (RuntimeException e) {
			file.setSize(0);
		}
		Date modified = null;
		if (entry.getDate() != null && entry.getTime() != null && entry.getDate().length() == 8
				&& entry.getTime().length() == 6) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				modified = format.parse(entry.getDate() + entry.getTime());
			} catch (java.text.ParseException e) {
				modified = null;
			}
		}
		if (modified == null && !entry.isDirectory()) {
			try {
				modified = client.getModifiedDate(entry.getName());
			} catch (FtpException e) {
				modified = null;
			}
		}
		file.setModified(modified == null ? new Date(0) : modified);
		return file;
	}

	// --- files

	public void removeFile(String fileName) throws FileTransferException {
		try {
			client.deleteFile(fileName);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	public void renameFile(String oldFile, String newFile) throws FileTransferException {
		try {
			client.rename(oldFile, newFile);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	public long getFileSizeBytes(String remoteFileName) throws FileTransferException {
		try {
			return client.getFilesize(remoteFileName);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	public Date getModifiedDate(String remoteFileName) throws FileTransferException {
		try {
			return client.getModifiedDate(remoteFileName);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	public void setModifiedDate(String remoteFileName, Date modifiedDate) throws FileTransferException {
		try {
			client.setModifiedDate(remoteFileName, modifiedDate);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	/** Sets the permissions (octal digits, SITE CHMOD) of a remote path and, if recursive, of its content. */
	public void setPermissions(String remotePath, int permissions, boolean recursive) throws FileTransferException {
		command("SITE CHMOD " + Integer.toOctalString(permissions) + " " + remotePath);
		if (!recursive)
			return;
		String current = getCurrentDirectory();
		try {
			client.changeDirectory(remotePath);
		} catch (FtpException e) {
			return;
		}
		setPermissionsOfEntries(permissions, current);
	}

	public void createSymlink(String linkName) throws FileTransferException {
		throw new FileTransferException("FTP has no symbolic links: " + linkName);
	}

	// --- transfers

	public InputStream openInputStream(String remoteFileName, long offset) throws FileTransferException {
		try {
			return client.openInputStream(remoteFileName, offset);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	public OutputStream openOutputStream(String remoteFileName, long offset, boolean append)
			throws FileTransferException {
		try {
			return client.openOutputStream(remoteFileName, offset, append);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	public void downloadAs(File remoteFile, String localPath) throws FileTransferException {
		applyTransferMode();
		String remotePath = remoteFile.getPath().replace(File.separatorChar, '/');
		try {
			File local = new File(localPath);
			client.download(local.getAbsolutePath(), remotePath);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	void upload(File file, String remoteName, boolean append) throws FileTransferException {
		if (append) {
			uploadThroughStream(file, remoteName, true);
			return;
		}
		applyTransferMode();
		try {
			client.uploadAs(file, remoteName);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	/** Stores a stream in the current remote directory under a name the server chooses and returns it. */
	public String readStream(InputStream stream, String fileName) throws FileTransferException {
		try {
			return client.storeUnique(stream);
		} catch (FtpException e) {
			throw failure(e);
		}
	}

	// --- checksums

	public String getLocalChecksum(File file) throws FileTransferException {
		return computeChecksum(file);
	}

	/** The server's CRC32 (XCRC, hex) of a remote file. */
	public String getFileChecksum(String filename) throws FileTransferException {
		String reply = command("XCRC " + filename);
		reply = reply.substring(reply.lastIndexOf('\n') + 1);
		try {
			return Long.toHexString(Long.parseLong(reply.substring(4).trim(), 16));
		} catch (RuntimeException e) {
			throw new FileTransferException(reply);
		}
	}

	public String getRemoteChecksum(String filename) throws FileTransferException {
		return getFileChecksum(filename);
	}
}
