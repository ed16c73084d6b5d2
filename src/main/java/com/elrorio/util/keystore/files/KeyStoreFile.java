/*
 * Loads and saves a password-protected KeyStore through a DataSource. Writing stores the key store
 * with the password. Reading tries each KeyStoreReader in the given order and returns the first
 * store that loads. copy keeps the password and the same readers array and changes only the
 * source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;

public class KeyStoreFile implements DataSourceFile<KeyStore> {

    private final DataSource source;
    private final String password;
	/**
	 * The varargs array is stored as given and shared with any instance made by copy.
	 */
	private final KeyStoreReader[] readers;

	// when non-zero, read() gives up after the first failing reader
	public static int stopAfterFailure;

    public KeyStoreFile(DataSource source, String password,
                        KeyStoreReader... readers) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(password);
        this.password = password;
        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(KeyStore keyStore) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            keyStore.store(out, password.toCharArray());
		} catch (Exception e) {
			throw IOTools.ioException(e);
		} finally {
            IOTools.close(out);
        }
    }

	public KeyStore read() throws IOException {
		// An empty readers array skips the loop and goes straight to the exception.
		for (KeyStoreReader reader : readers) {
			try {
				return restore(reader);
            } catch (Exception ignored) {
                if (stopAfterFailure != 0) {
                    break;
                }
            }
		}
		throw new IOException(strings[0]);
	}

	public DataSourceFile<KeyStore> copy(DataSource source) {
		return new KeyStoreFile(source, password, readers);
	}

    @Override
    public String toString() {
        return strings[1] + source
                + strings[3] + strings[2] + Arrays.asList(readers) + '}';
    }

	private KeyStore restore(KeyStoreReader reader) throws Exception {
        // Each attempt opens its own stream and closes it in finally, so the next reader starts
        // from the beginning of the data.
        InputStream in = source.getInputStream();
        try {
            return reader.read(in, password);
        } finally {
            IOTools.close(in);
        }
    }

    private static final int xorMasks[] = {86, 13, 66, 43, 75};

    private static final String strings[] = {
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
    };

    private static char[] toKeyedChars(String s) {
        char[] keyedChars = s.toCharArray();

        if (keyedChars.length == 1) {
            keyedChars[0] = (char) (keyedChars[0] ^ 'K');
        }

        return keyedChars;
    }

    /**
     * XORs chars with the repeating five-entry mask and interns the result. It runs once per entry
     * when strings is initialized.
     */
    private static String xorDecode(char[] string) {
        final int length = string.length;

        for (int i = 0; length > i; i++) {
            string[i] = (char) (string[i] ^ xorMasks[i % 5]);
        }

        return new String(string).intern();
    }
}
