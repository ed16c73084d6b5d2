package com.elrorio;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.SecureFtpClient;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The FTPS session with explicit TLS (AUTH TLS, then PBSZ 0 and PROT P): the {@link SftpSession}
 * over a {@link SecureFtpClient}. A key store set gives the client key the server may ask for.
 */
public class FtpSessionBase extends SftpSession {
	public FtpSessionBase(String host, String user, String password, int port) {
		super(host, user, password, port);
	}

	/** The TLS mode of the session's client. */
	protected int getSecurityType() {
		return SecureFtpClient.AUTH_TLS;
	}

	@Override
	protected FtpClient createClient(String host, String user, String password, int port) {
		SecureFtpClient secureClient = new SecureFtpClient(host, user, password, port);
		secureClient.setConnectionType(getSecurityType());
		return secureClient;
	}

	/** Uses the keys of the key store (its entries' password given) for the TLS connections. */
	public void setKeyStore(KeyStore keyStore, String password) throws GeneralSecurityException {
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		((SecureFtpClient) client).setSslContext(context);
	}
}
