/*
 * Describes an SFTP service endpoint by host, port, authentication type and key alias. Getters
 * substitute defaults for unset fields. equals and hashCode read only host and port through those
 * getters, so descriptors differing only in authentication type or key alias compare equal. The
 * static block fills the authentication constants and the messages table before SUPPORTED_TYPES is
 * built from them.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class SftpServiceDescriptor implements TransportServiceDescriptor {

	public static final int DEFAULT_PORT = 22;
	public static final String DEFAULT_AUTH;
	public static final String PK_AUTH;
	public static final String PASSWORD_AUTH;
	public static final String PWD_OR_PK_AUTH;
	public static final String PWD_AND_PK_AUTH;
	/**
	 * Only values equal to one of these four constants pass setAuthenticationType. PASSWORD_AUTH
	 * is not listed.
	 */
	public static final String[] SUPPORTED_TYPES;

	/**
	 * Index 0 is the failure text for the port and type checks, index 1 is the fallback host, and
	 * index 2 is the toString result.
	 */
	private static final String[] messages;

    static {
        String[] texts = new String[3];
        PK_AUTH = decode(prepare(""));
        DEFAULT_AUTH = decode(prepare(""));
        PWD_AND_PK_AUTH = decode(prepare(""));
        PASSWORD_AUTH = decode(prepare(""));
        PWD_OR_PK_AUTH = decode(prepare(""));
        texts[0] = decode(prepare(""));
        texts[1] = decode(prepare(""));
        texts[2] = decode(prepare(""));
        messages = texts;
        // This line must come after the assignments above. Reading the constants earlier by
        // qualified name would put nulls into the array.
        SUPPORTED_TYPES = new String[] { SftpServiceDescriptor.DEFAULT_AUTH, SftpServiceDescriptor.PK_AUTH, SftpServiceDescriptor.PWD_OR_PK_AUTH, SftpServiceDescriptor.PWD_AND_PK_AUTH };
    }

	private String host;
	private int port;
	private String authenticationType;
	private String keyAlias;

	public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
		setHost(host);
		setPort(port);
		setAuthenticationType(authenticationType);
		setKeyAlias(keyAlias);
	}

	public SftpServiceDescriptor() {
	}

	public String getHost() {
		return (host != null) ? host : messages[1];
	}

	public void setHost(String host) {
		Assert.isValidString(host);
		this.host = host;
	}

	public int getPort() {
		// An unset port is 0 and maps to 22. The setter only stores values from 1 to 65535, so any
		// stored port is returned as is.
		return (port > 0) ? port : DEFAULT_PORT;
	}

	public void setPort(int port) {
		// Both bounds are inclusive: 1 and 65535 pass, while 0 and 65536 fail.
		Assert.inRangeInclusive(port, 1L, 65535L, messages[0]);
		this.port = port;
	}

	public String getAuthenticationType() {
		return (authenticationType != null) ? authenticationType : DEFAULT_AUTH;
	}

	public void setAuthenticationType(String authenticationType) {
		// The value is checked against SUPPORTED_TYPES, so the check depends on that array being
		// built first.
		Assert.isContained(authenticationType, SUPPORTED_TYPES, messages[0]);
		this.authenticationType = authenticationType;
	}

	public String getKeyAlias() {
		return (keyAlias != null) ? keyAlias : "";
	}

	public void setKeyAlias(String keyAlias) {
		Assert.isValidString(keyAlias);
		this.keyAlias = keyAlias;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o != null && getClass() == o.getClass()) {
			var that = (SftpServiceDescriptor) o;
			// Going through the getters makes an unset host or port compare as its default.
			// InetTools.sameBinding decides what counts as the same host and port.
			return InetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Example: host hash h and port 22 give 31*h + 22. Defaults apply here just as in equals.
		return 31 * getHost().hashCode() + getPort();
	}

	@Override
	public String toString() {
        // Returns fixed text, not field values.
        return messages[2];
    }

	// First step of reversing the XOR obfuscation of stored strings.
	private static char[] prepare(String s) {
		char[] data = s.toCharArray();
		if (data.length == 1) {
			data[0] ^= 0x66;
		}
		return data;
	}

	// XORs each character with a key cycling over five values.
	private static String decode(char[] data) {
		for (int i = 0; i < data.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 61;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 102;
					break;
			}
			data[i] = (char) (data[i] ^ key);
		}
		return new String(data).intern();
	}
}
