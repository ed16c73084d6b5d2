/*
 * Sends a ServiceRequest for one address over an EncryptedConnection and requires a ServiceName in
 * reply. The caller sets both address and connection first, and isConfigured reports whether that
 * has happened. onStart registers message ids 5 and 6 before execute writes the request and reads
 * one message back. Any reply of another type raises IOException. onError records whatever error
 * it is handed, so isSuccessful and getError report the outcome afterwards.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public class RequestTask extends AbstractTask {
	
	private String address;
	private EncryptedConnection connection;
	private Throwable error;
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		Assert.isValidString(address);
		this.address = address;
	}
	
	public EncryptedConnection getConnection() {
		return connection;
	}
	
	public void setConnection(EncryptedConnection connection) {
		Assert.notNull(connection);
		this.connection = connection;
	}
	
	/**
	 * Both setters reject null, so once this is true it stays true.
	 */
	public boolean isConfigured() {
		return address != null && connection != null;
	}

	/**
	 * error is null until onError runs, so this is also true before the task has run.
	 */
	public boolean isSuccessful() {
		return error == null;
	}

	public Throwable getError() {
		return error;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Maps id 5 to ServiceRequest and id 6 to ServiceName on the connection before any message
		// is exchanged.
		connection.registerMessage(5, ServiceRequest.class);
		connection.registerMessage(6, ServiceName.class);
	}
	
	@Override
	protected void execute() throws Exception {
		Message response;

		connection.writeMessage(new ServiceRequest(address));
		response = connection.readMessage();
		// A null response also fails the instanceof test, so it throws too.
		if (!(response instanceof ServiceName)) {
			throw new IOException(text);
		}
	}
	
	@Override
	protected void onError(Throwable error) {
		this.error = error;
	}

	private static final String text = fromXorChars(toXorChars(""));

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 17);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 97);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 58);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 63);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 82);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 17);
					break;
			}
		}

		return new String(chars).intern();
	}
}
