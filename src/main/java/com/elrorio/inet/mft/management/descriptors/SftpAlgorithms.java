/*
 * Holds four string arrays named for key-exchange, cipher, MAC and compression algorithms, as a
 * Configuration value. Every setter rejects an empty array before storing it. Every getter returns
 * an empty array while its field is unset, so a default-built instance reads as four empty lists.
 * The copy constructor goes through the full constructor, so the copy passes the same checks.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class SftpAlgorithms implements Configuration {
	
    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;
    /**
     * Shared text passed to all four length checks.
     */
    private static final String message = decode(prepare(""));

	public SftpAlgorithms(String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions) {
		setSupportedKexes(supportedKexes);
		setSupportedCiphers(supportedCiphers);
		setSupportedMacs(supportedMacs);
		setSupportedCompressions(supportedCompressions);
	}

	public SftpAlgorithms(SftpAlgorithms that) {
		// The getters return the source's own arrays, so both objects share them. A source whose
		// field was never set supplies an empty array, and that array meets the setter's length
		// check.
		this(that.getSupportedKexes(), that.getSupportedCiphers(), that.getSupportedMacs(), that.getSupportedCompressions());
	}

	public SftpAlgorithms() {}

	public String[] getSupportedKexes() {
		// Returns the stored array itself, not a copy, so a caller's changes to its elements show
		// up in this object.
		return supportedKexes != null ? supportedKexes : new String[]{};
	}

	public void setSupportedKexes(String[] supportedKexes) {
		// A null argument throws NullPointerException at .length before Assert runs. An empty
		// array fails the greater-than-zero check.
		Assert.greater(supportedKexes.length, 0L, message);
		this.supportedKexes = supportedKexes;
	}

	public String[] getSupportedCiphers() {
		return supportedCiphers != null ? supportedCiphers : new String[]{};
	}

	public void setSupportedCiphers(String[] supportedCiphers) {
		Assert.greater(supportedCiphers.length, 0L, message);
		this.supportedCiphers = supportedCiphers;
	}

	public String[] getSupportedMacs() {
		return supportedMacs != null ? supportedMacs : new String[]{};
	}

	public void setSupportedMacs(String[] supportedMacs) {
		Assert.greater(supportedMacs.length, 0L, message);
		this.supportedMacs = supportedMacs;
	}

	public String[] getSupportedCompressions() {
		return supportedCompressions != null ? supportedCompressions : new String[]{};
	}

	public void setSupportedCompressions(String[] supportedCompressions) {
		Assert.greater(supportedCompressions.length, 0L, message);
		this.supportedCompressions = supportedCompressions;
	}

	// First step of reversing the XOR obfuscation of stored strings.
	private static char[] prepare(String s) {
		char[] data = s.toCharArray();
		// Only a one-character input gets this extra XOR. Empty and longer inputs pass through to
		// decode unchanged.
		if (data.length == 1) {
			data[0] ^= 0x3d;
		}
		return data;
	}

	// XORs each character with a key cycling over five values.
	private static String decode(char[] data) {
		for (int i = 0; i < data.length; i++) {
			int key;
			// The key repeats every five positions, so index 7 uses the case-2 key. intern() makes
			// equal results share one pooled String.
			switch (i % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 61;
					break;
			}
			data[i] = (char) (data[i] ^ key);
		}
		return new String(data).intern();
	}
}
