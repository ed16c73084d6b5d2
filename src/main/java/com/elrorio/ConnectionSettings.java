package com.elrorio;

import com.elrorio.inet.ssh.SshParameters;

/**
 * The server, account, remote directory and protocol of a synchronization
 * transfer; creates the session that connects to it.
 */
public class ConnectionSettings {

	/** Plain FTP. */
	public static final int PROTOCOL_FTP = 0;
	/** FTP over implicit SSL. */
	public static final int PROTOCOL_FTP_IMPLICIT_SSL = 1;
	/** FTP over explicit SSL (AUTH). */
	public static final int PROTOCOL_FTP_EXPLICIT_SSL = 2;
	/** SFTP (SSH). */
	public static final int PROTOCOL_SFTP = 3;

	private static final String[] PROTOCOL_NAMES = { "FTP", "FTPS (implicit)", "FTPS (explicit)", "SFTP" };

	private String host;
	private String user;
	private String password;
	private int port = 21;
	private String remoteDirectory = "";
	private int protocol = PROTOCOL_FTP;

	public ConnectionSettings(String host, String user, String password) {
		this.host = host;
		this.user = user;
		this.password = password;
	}

	public ConnectionSettings(ConnectionSettings settings) {
		this.host = settings.host;
		this.user = settings.user;
		this.password = settings.password;
		this.port = settings.port;
		this.remoteDirectory = settings.remoteDirectory;
		this.protocol = settings.protocol;
	}

	/**
	 * Creates a new, not yet connected session to the remote server.
	 * 
	 * @throws FileTransferException
	 *             if the protocol has no session.
	 */
	public RemoteSessionBase createSession() throws FileTransferException {
		switch (protocol) {
		case PROTOCOL_FTP:
			return new SftpSession(host, user, password, port);
		case PROTOCOL_FTP_IMPLICIT_SSL:
			return new ImplicitSslFtpSession(host, user, password, port);
		case PROTOCOL_FTP_EXPLICIT_SSL:
			return new FtpSessionBase(host, user, password, port);
		case PROTOCOL_SFTP:
			return new SshSession(new SshParameters(host, port, user, password));
		default:
			throw new FileTransferException(getConnectionName());
		}
	}

	public String getHost() {
		return host;
	}

	public String getUser() {
		return user;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}

	public void setDirectory(String directory) {
		setRemoteDirectory(directory);
	}

	/**
	 * @return one of the PROTOCOL constants.
	 */
	public int getProtocol() {
		return protocol;
	}

	/**
	 * @param type
	 *            one of the PROTOCOL constants.
	 */
	public void setType(int type) {
		this.protocol = type;
	}

	/**
	 * @return the name of the protocol, for the log.
	 */
	public String getConnectionName() {
		return protocol >= 0 && protocol < PROTOCOL_NAMES.length ? PROTOCOL_NAMES[protocol] : String.valueOf(protocol);
	}
}
