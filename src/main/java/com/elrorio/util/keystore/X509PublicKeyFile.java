/*
 * Loads and saves one public key as the raw bytes of a file. Writing stores key.getEncoded(),
 * which for standard public keys is the X.509 form parsed here. Reading loads the whole file, then
 * tries two key algorithms in turn until one KeyFactory accepts the bytes. A provider name is used
 * only when one is set. File access is synchronized on the instance.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class X509PublicKeyFile implements PublicKeyImporter,
		PublicKeyExporter {

    /**
     * Optional provider name. When StringTools.isValidString rejects it, the default provider
     * lookup is used.
     */
    private String provider;
    protected File file;

    private static final int xorMasks[] = {53, 44, 92, 5, 59};

    private static final String[] strings = {
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
    };

    public X509PublicKeyFile(String provider, File file) {
		setProvider(provider);
		setFile(file);
	}

	public X509PublicKeyFile(File file) {
		this(null, file);
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public File getFile() {
		synchronized (this) {
			return file;
		}
	}

	public void setFile(File file) {
		synchronized (this) {
			Assert.notNull(file);
			this.file = file;
		}
	}

	public PublicKeyRecord getPublicKey() throws IOException {
		synchronized (this) {
			// The buffer is sized from the file length, so the whole file is parsed as one encoded
			// key.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				IOTools.read(data, in);
				PublicKey key = restoreKey(data);
				// Null means neither algorithm could parse the data.
				if (key == null)
					throw new IOException(strings[2]);
				return new PublicKeyRecord(key);
			} finally {
				IOTools.close(in);
			}
		}
	}

	public void setPublicKey(PublicKeyRecord record) throws IOException {
		synchronized (this) {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(record.getKey().getEncoded());
			} finally {
				IOTools.close(out);
			}
		}
	}

	private PublicKey restoreKey(byte[] keyData) throws IOException {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyData);
			// The second algorithm is tried only when the first gives null, which generateKey
			// returns for any failure, including bytes of the other key type.
			PublicKey key = generateKey(keySpec, strings[0]);
            if (key == null) {
                key = generateKey(keySpec, strings[1]);
            }
            return key;
		} catch (Exception e) {
			throw IOTools.ioException(e);
		}
	}

	private PublicKey generateKey(KeySpec keySpec, String algorithm) {
        PublicKey generatedKey;
        try {
			KeyFactory keyFactory = StringTools.isValidString(provider) ? KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm);
			generatedKey = keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			generatedKey = null;
		}
        return generatedKey;
    }

    private static char[] toKeyedChars(String s) {
        char[] keyedChars = s.toCharArray();

        if (keyedChars.length == 1) {
            keyedChars[0] = (char) (keyedChars[0] ^ ';');
        }

        return keyedChars;
    }

    private static String xorDecode(char[] string) {
        final int length = string.length;

        for (int i = 0; length > i; i++) {
            string[i] = (char) (string[i] ^ xorMasks[i % 5]);
        }

        return new String(string).intern();
    }
}
