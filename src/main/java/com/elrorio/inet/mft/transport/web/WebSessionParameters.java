/*
 * Static helpers that keep per-session web transfer state as attributes on a ConnectionContext: a
 * TransferLimits object and counts of uploaded and downloaded files. The attribute keys are built
 * once in the static initializer through prepare and decode. The counters read as zero until first
 * incremented, and each increment reads the current value and writes back a new boxed Integer.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.TransferLimits;

public class WebSessionParameters {

	private static final String TRANSFER_LIMITS;
	private static final String UPLOADED_FILES;
	private static final String DOWNLOADED_FILES;

	static {
		 DOWNLOADED_FILES = decode(prepare(""));
		 UPLOADED_FILES = decode(prepare(""));
		 TRANSFER_LIMITS = decode(prepare(""));
	}

	/**
	 * Returns null when no limits have been stored for the session.
	 */
	public static TransferLimits getTransferLimits(ConnectionContext session) {
		return (TransferLimits) session.getAttribute(TRANSFER_LIMITS);
	}

	public static void setTransferLimits(TransferLimits transferLimits, ConnectionContext session) {
		session.setAttribute(TRANSFER_LIMITS, transferLimits);
	}

	public static int getUploadedFiles(ConnectionContext session) {
		Integer value = (Integer) session.getAttribute(UPLOADED_FILES);
		return value != null ? value : 0;
	}

	/**
	 * Stores the new count as an Integer, the type getUploadedFiles casts back to.
	 */
	public static void fileUploaded(ConnectionContext session) {
		int uploadedFiles = getUploadedFiles(session) + 1;
		session.setAttribute(UPLOADED_FILES, uploadedFiles);
	}

	public static int getDownloadedFiles(ConnectionContext session) {
		Integer value = (Integer) session.getAttribute(DOWNLOADED_FILES);
		return value != null ? value : 0;
	}

	public static void fileDownloaded(ConnectionContext session) {
		int downloadedFiles = getDownloadedFiles(session) + 1;
		session.setAttribute(DOWNLOADED_FILES, downloadedFiles);
	}

	/**
	 * Never instantiated; every member is static.
	 */
	private WebSessionParameters() {

	}
	
	/**
	 * Turns the string into a char array. For one-character input only, it XORs that character
	 * with a fixed value before decode runs.
	 */
	private static char[] prepare(String s) {
		char[] input = s.toCharArray();
		if (input.length == 1) {
			input[0] = (char) (input[0] ^ 'D');
		}
		;
		return input;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, so the input array is
	 * overwritten. It returns the interned result.
	 */
	private static String decode(final char[] in) {
		final char[] out = in;
		for (int k = 0, c = in.length; k < c; k++) {
			int key;
			switch (k % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 68;
					break;
			}
			out[k] = (char) (in[k] ^ key);
		}
		;
		return new String(out).intern();
	}

}
