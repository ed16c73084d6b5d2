package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * Encapsulates a password to use to formulate the cryptographic key of an encrypted stream.
 *
 */
public class PasswordKeySource implements KeyProvider {
	private static final String CHARSET;
	private static final String ALGORITHM;
	private final static int BLOCK_SIZE = 16;
	// 16 bytes means 128 bit
	private final byte data[];

	public PasswordKeySource(String password) {
		Assert.notNull(password);
		try {
			data = password.getBytes(CHARSET);
		}
		catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	public String decode() {
		try {
			return new String(data, CHARSET);
		}
		catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Create a key for the specified algorithm and key size.
	 *
	 * @param algorithm name of the algorithm to create a key for.
	 * @param keySize size of the key in bytes.
	 */
	public Key createKey(String algorithm, int keySize) {
		int t = PrivateKeyDecoder.counter;
		try {
			MessageDigest d = MessageDigest.getInstance(ALGORITHM);
			//how many bytes needed
			byte[] digestArray = new byte[roundUpToBlock(keySize)];
			//fill the byte array block by block
			for (int i = 0; i <= digestArray.length - BLOCK_SIZE; i+= BLOCK_SIZE) {
				//update the digest with the password
				d.update(data);
				//update the digest with the bytes derived so far
				d.update(digestArray, 0, i);
				//append them
				byte [] hash = d.digest();
				System.arraycopy(hash, 0, digestArray, i, BLOCK_SIZE);
				if(t!=0)
					break;
			}

			return new SecretKeySpec(digestArray, 0, keySize, algorithm);

		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Create an array of the specified length. The returned bytes are all zero.
	 *
	 * @param length the length of the array to create.
	 * @return a zero-filled array of the given length.
	 */
	public byte[] getRandomBytes(int length) {
		Assert.greater(length, 0, text);
		return new byte[length];
	}

	/**
	 * Round up the specified length to the next block
	 * @param numByte how many bytes needed
	 * @return the next block multiple number
	 */
	private int roundUpToBlock(int numByte) {
		//at least one block, rounded up to a multiple of the block size
		int digetSize = (numByte > BLOCK_SIZE) ? numByte : BLOCK_SIZE;
		int divided =  digetSize % BLOCK_SIZE;
		if (divided != 0) {
			digetSize += BLOCK_SIZE - divided;
		}
		return digetSize;
	}

	private static final String text = fromXorChars(toXorChars(""));

	static {
		CHARSET = fromXorChars(toXorChars(""));
		ALGORITHM = fromXorChars(toXorChars(""));
	}

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 68);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 77);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 16);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 58);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 14);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 68);
					break;
			}
		}

		return new String(chars).intern();
	}
}
