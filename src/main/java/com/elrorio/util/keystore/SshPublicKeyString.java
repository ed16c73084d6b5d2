/*
 * Converts RSA and DSA public keys to and from a Base64 string. The decoded bytes are a sequence
 * of fields written by Data.writeValue: a type tag followed by the key's numbers. setPublicKey
 * picks the encoder by key class and stores the formatted text. getPublicKey decodes the text and
 * tries the RSA reader first, then the DSA reader when that returns null. Every access to the held
 * string is synchronized on the instance.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class SshPublicKeyString implements PublicKeyImporter, PublicKeyExporter {

	/**
	 * Base64 text of the encoded key. It stays null after the no-argument constructor until
	 * setString or setPublicKey assigns it.
	 */
	protected String string;

    private static final int xorMasks[] = {15, 55, 105, 75, 76};

    private static final String[] strings = {
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars(""))
    };

	public SshPublicKeyString() {
	}

	public SshPublicKeyString(String string) {
		setString(string);
	}

	public String getString() {
		synchronized (this) {
			return string;
		}
	}

	public void setString(String string) {
		synchronized (this) {
			Assert.notNull(string);
			this.string = string;
		}
	}

	public PublicKeyRecord getPublicKey() throws IOException {
		synchronized (this) {
			byte[] data = Base64Format.parseData(string);
			// restoreRSAKey returns null instead of throwing when the tag does not match or the
			// data is malformed, so the DSA attempt below still runs.
			PublicKey key = restoreRSAKey(data);
			if (key == null) {
				key = restoreDSAKey(data);
			}
			if (key == null)
				throw new IOException(strings[5]);
			return new PublicKeyRecord(key);
		}
	}

	public void setPublicKey(PublicKeyRecord record) throws IOException {
		synchronized (this) {
            PublicKey key = record.getKey();
            if (key instanceof RSAPublicKey) {
                string = Base64Format.formatData(storeRSAKey((RSAPublicKey) key));
                return;
            }

            if (key instanceof DSAPublicKey) {
                string = Base64Format.formatData(storeDSAKey((DSAPublicKey) key));
                return;
            }

            throw new IOException(strings[0]);
		}
	}

    protected byte[] storeRSAKey(RSAPublicKey key)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Fields are written as tag, exponent, modulus, and restoreRSAKey must read them back in
		// exactly this order.
		Data.writeValue(strings[4], strings[2], out);
		// toByteArray gives big-endian two's complement, so a value with its top bit set gains a
		// leading zero byte. new BigInteger(byte[]) on read restores the same positive number.
		Data.writeValue(key.getPublicExponent().toByteArray(), out);
		Data.writeValue(key.getModulus().toByteArray(), out);

		return out.toByteArray();
	}

	protected PublicKey restoreRSAKey(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		try {

			if (!Data.readValue(in, strings[2]).equals(strings[4]))
				return null;
			BigInteger exponent = new BigInteger(Data.readValue(in));
			BigInteger modulus = new BigInteger(Data.readValue(in));

			// RSAPublicKeySpec takes the modulus first, the reverse of the stored order.
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
			KeyFactory factory = KeyFactory.getInstance(strings[3]);

			return factory.generatePublic(keySpec);
		} catch (Throwable t) {
			return null;
		}
	}

	protected byte[] storeDSAKey(DSAPublicKey key) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DSAParams params = key.getParams();

		// Uses the same layout as the RSA form but with four numbers in the order p, q, g, y.
		// restoreDSAKey reads that order and passes y first to DSAPublicKeySpec.
		Data.writeValue(strings[1], strings[2], out);
		Data.writeValue(params.getP().toByteArray(), out);
		Data.writeValue(params.getQ().toByteArray(), out);
		Data.writeValue(params.getG().toByteArray(), out);
		Data.writeValue(key.getY().toByteArray(), out);
		return out.toByteArray();
	}

	protected PublicKey restoreDSAKey(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		try {
			if (!Data.readValue(in, strings[2]).equals(strings[1]))
				return null;
			BigInteger p = new BigInteger(Data.readValue(in));
			BigInteger q = new BigInteger(Data.readValue(in));
			BigInteger g = new BigInteger(Data.readValue(in));
			BigInteger y = new BigInteger(Data.readValue(in));
			DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
			KeyFactory keyFactory = KeyFactory.getInstance(strings[6]);
			return keyFactory.generatePublic(keySpec);
		} catch (Throwable t) {
			return null;
		}
	}

    /**
     * Only a one-character input is changed, by XOR with a fixed character. Other lengths pass
     * through unchanged to xorDecode.
     */
    private static char[] toKeyedChars(String s) {
        char[] keyedChars = s.toCharArray();

        if (keyedChars.length == 1) {
            keyedChars[0] = (char) (keyedChars[0] ^ 'L');
        }

        return keyedChars;
    }

    /**
     * XORs each char in place with xorMasks[i % 5], so the five masks repeat every five positions,
     * then interns the result.
     */
    private static String xorDecode(char[] string) {
        final int length = string.length;

        for (int i = 0; length > i; i++) {
            string[i] = (char) (string[i] ^ xorMasks[i % 5]);
        }

        return new String(string).intern();
    }
}
