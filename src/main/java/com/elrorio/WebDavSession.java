package com.elrorio;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The WebDAV session (RemoteFileSystem) of the WebDAV remote resources, over the Sardine WebDAV client.
 * Remote paths starting with a slash are taken from the resource's path on the server, others from the
 * current remote directory. Its members do the work that {@link SftpSession} (plain FTP) does under the
 * same names, as their callers use them: changeOwner changes the remote directory, removeDirectory creates
 * one, changeDirectory and changeDirectoryOrCreate remove one with its content, makeDirectory deletes a
 * file, readStream stores a stream under a name not yet taken, setPassiveMode/setSecureMode turn the log
 * (the URLs asked for) on and isSecureMode tells whether the session is connected. A file written through
 * a stream is stored with one PUT when the stream is closed. What WebDAV has no request for (setting the
 * modification time, permissions, checksums, links, commands) fails with a {@link FileTransferException}.
 */
public class WebDavSession extends RemoteSessionBase implements RemoteFileSystem {
	private final String path;
	private final String domain;
	private final boolean useSsl;
	private PrintStream log;
	private String currentDirectory = "/";
	private Sardine client;

	/** A session to the WebDAV folder at the path of the server; the domain is the NTLM one, if any. */
	public WebDavSession(String host, int port, String path, String domain, String user, String password, boolean useSsl) {
		super(host, user, password, "WebDAV", "the WebDAV client");
		this.port = port;
		this.path = path == null ? "" : path;
		this.domain = domain;
		this.useSsl = useSsl;
	}

	/** The URL of a remote path. */
	private String url(String remotePath) throws FileTransferException {
		try {
			String url = new URI(useSsl ? "https" : "http", null, host, port, normalize("/" + path + "/" + resolve(remotePath)), null, null).toASCIIString();
			if (logging && log != null)
				log.println(url);
			return url;
		} catch (URISyntaxException e) {
			throw failure(e);
		}
	}

	/** The remote path from the resource's path on the server. */
	private String resolve(String remotePath) throws FileTransferException {
		return normalize(remotePath.startsWith("/") ? remotePath : currentDirectory + "/" + remotePath);
	}

	private static String normalize(String remotePath) throws FileTransferException {
		try {
			return new URI(null, null, remotePath.replaceAll("/+", "/"), null).normalize().getPath();
		} catch (URISyntaxException e) {
			throw failure(e);
		}
	}

	private DavResource resource(String remotePath) throws FileTransferException {
		try {
			return client.list(url(remotePath), 0).get(0);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	// --- connection

	/** Logs in and checks that the resource's path is a folder. */
	public void connect() throws FileTransferException {
		checkNoProxy();
		client = SardineFactory.begin();
		if (user != null)
			client.setCredentials(user, password, domain, null);
		if (!resource("/").isDirectory())
			throw new FileTransferException("not a WebDAV folder: " + path);
	}

	public void disconnect() throws FileTransferException {
		try {
			if (client != null)
				client.shutdown();
		} catch (IOException e) {
			throw failure(e);
		} finally {
			client = null;
		}
	}

	public void close() {
		try {
			disconnect();
		} catch (FileTransferException e) {
			// the connections are closed anyway
		}
	}

	public boolean isConnected() {
		return client != null;
	}

	/** WebDAV has no no-op request: asks for the current remote directory. */
	public void noop() throws FileTransferException {
		resource(currentDirectory);
	}

	public void abort() throws FileTransferException {
		throw new FileTransferException("WebDAV transfers are not aborted: " + host);
	}

	public String getServerMessage(String serverMessage) throws FileTransferException {
		throw new FileTransferException("WebDAV takes no commands: " + serverMessage);
	}

	public Object getHandle() {
		return client;
	}

	// --- settings

	/** Kept for getTimeout; the client keeps its own. */
	public void setRetries(int numRetries) {
		timeout = numRetries;
	}

	public PrintStream getLog() {
		return log;
	}

	public void setLogStream(PrintStream log) {
		this.log = log;
	}

	public void setPassiveMode(boolean passiveMode) {
		logging = passiveMode;
	}

	public void flush() {
		if (log != null)
			log.flush();
	}

	public File getLocalDirectory() {
		return new File(".");
	}

	/** The server type set; WebDAV has no request that tells it. */
	public String getServerType() throws FileTransferException {
		if (serverType == null)
			throw new FileTransferException("WebDAV reports no server type: " + host);
		return serverType;
	}

	// --- transfer type

	public boolean isAscii() {
		return transferMode == MODE_ASCII;
	}

	/** Files go as they are. */
	void applyTransferMode() {
	}

	// --- directories

	public String getCurrentDirectory() {
		return currentDirectory;
	}

	/** Changes the remote directory. */
	public void changeOwner(String newOwner) throws FileTransferException {
		if (!resource(newOwner).isDirectory())
			throw new FileTransferException("not a WebDAV folder: " + newOwner);
		currentDirectory = resolve(newOwner);
	}

	/** Removes a remote directory (with its content: WebDAV removes folders whole). */
	public void changeDirectory(String remoteDir) throws FileTransferException {
		removeFile(remoteDir);
	}

	/** Removes a remote directory with its content. */
	public void changeDirectoryOrCreate(String remoteDir, boolean create) throws FileTransferException {
		removeFile(remoteDir);
	}

	/** Creates a remote directory. */
	public void removeDirectory(String directoryName) throws FileTransferException {
		try {
			client.createDirectory(url(directoryName));
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/** The entries (RemoteFile2) of the current remote directory. */
	public Enumeration listFiles() throws FileTransferException {
		Vector files = new Vector();
		try {
			String directory = normalize("/" + path + "/" + currentDirectory + "/");
			for (DavResource resource : client.list(url(currentDirectory), 1)) {
				if (normalize(resource.getPath() + "/").equals(directory))
					continue;
				RemoteFile2 file = new RemoteFile2();
				file.setName(resource.getName());
				file.setPath(resolve(resource.getName()));
				file.setDirectory(resource.isDirectory());
				file.setSize(Math.max(0, resource.getContentLength()));
				file.setModified(resource.getModified() == null ? new Date(0) : resource.getModified());
				files.addElement(file);
			}
		} catch (IOException e) {
			throw failure(e);
		}
		return files.elements();
	}

	// --- files

	public void removeFile(String fileName) throws FileTransferException {
		try {
			client.delete(url(fileName));
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void renameFile(String oldFile, String newFile) throws FileTransferException {
		try {
			client.move(url(oldFile), url(newFile));
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public long getFileSizeBytes(String remoteFileName) throws FileTransferException {
		return resource(remoteFileName).getContentLength();
	}

	public Date getModifiedDate(String remoteFileName) throws FileTransferException {
		Date modified = resource(remoteFileName).getModified();
		if (modified == null)
			throw new FileTransferException("no modification time for " + remoteFileName);
		return modified;
	}

	public void setModifiedDate(String remoteFileName, Date modifiedDate) throws FileTransferException {
		throw new FileTransferException("the WebDAV client cannot set the time of " + remoteFileName);
	}

	public void setPermissions(String remotePath, int permissions, boolean recursive) throws FileTransferException {
		throw new FileTransferException("WebDAV has no permissions: " + remotePath);
	}

	public void createSymlink(String linkName) throws FileTransferException {
		throw new FileTransferException("the WebDAV client makes no symbolic links: " + linkName);
	}

	// --- transfers

	public InputStream openInputStream(String remoteFileName, long offset) throws FileTransferException {
		try {
			InputStream in = client.get(url(remoteFileName));
			in.skipNBytes(offset);
			return in;
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/**
	 * A stream whose bytes are kept in a local file and stored with one PUT when it is closed; the remote
	 * content before the offset, or all of it when appending, comes first. A folder that is missing fails here.
	 */
	public OutputStream openOutputStream(String remoteFileName, long offset, boolean append)
			throws FileTransferException {
		final String url = url(remoteFileName);
		String folder = resolve(remoteFileName);
		if (!resource(folder.substring(0, folder.lastIndexOf('/') + 1)).isDirectory())
			throw new FileTransferException("not a WebDAV folder: " + remoteFileName);
		try {
			final File part = File.createTempFile("webdav", ".part");
			OutputStream out = new FileOutputStream(part) {
				private boolean closed;

				public void close() throws IOException {
					if (closed)
						return;
					closed = true;
					super.close();
					try {
						client.put(url, part, null);
					} finally {
						part.delete();
					}
				}
			};
			if (append || offset > 0) {
				InputStream in = client.get(url);
				try {
					copy(in, out, append ? Long.MAX_VALUE : offset);
				} finally {
					in.close();
				}
			}
			return out;
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void downloadAs(File remoteFile, String localPath) throws FileTransferException {
		try {
			OutputStream out = new FileOutputStream(localPath);
			try {
				downloadTo(out, remoteFile.getPath().replace(File.separatorChar, '/'));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw failure(e);
		}
	}

	void upload(File file, String remoteName, boolean append) throws FileTransferException {
		uploadThroughStream(file, remoteName, append);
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
			client.put(url(name), stream);
		} catch (IOException e) {
			throw failure(e);
		}
		return name;
	}

	private boolean exists(String name) {
		try {
			resource(name);
			return true;
		} catch (FileTransferException e) {
			return false;
		}
	}

	// --- checksums

	public String getFileChecksum(String filename) throws FileTransferException {
		throw new FileTransferException("WebDAV has no checksum request: " + filename);
	}
}
