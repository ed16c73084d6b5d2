package com.elrorio;

import com.elrorio.inet.ftp2.SecureFtpClient;

/**
 * The FTPS session with implicit TLS: TLS from the first byte of each connection.
 */
public class ImplicitSslFtpSession extends FtpSessionBase {
	public ImplicitSslFtpSession(String host, String user, String password, int port) {
		super(host, user, password, port);
	}

	@Override
	protected int getSecurityType() {
		return SecureFtpClient.IMPLICIT_SSL;
	}
}
