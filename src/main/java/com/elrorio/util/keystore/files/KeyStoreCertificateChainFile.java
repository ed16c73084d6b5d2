/*
 * Exposes the certificate chain stored under one alias of a key store as a read-only
 * DataSourceFile. Each read loads the whole KeyStore through the wrapped base file and looks the
 * alias up. write always fails with an IOException, whatever it is given. Permission checks and
 * copy delegate to the base, so a copy points at a new source but keeps the alias.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class KeyStoreCertificateChainFile implements
		DataSourceFile<Certificate[]> {

    private final DataSourceFile<KeyStore> base;
    private final String alias;

    public KeyStoreCertificateChainFile(DataSourceFile<KeyStore> base,
            String alias) {
        Assert.notNull(base);
        this.base = base;
        // The alias must pass Assert.isValidString and is fixed for the life of the object.
        Assert.isValidString(alias);
        this.alias = alias;
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(Certificate[] certs) throws IOException {
		throw new IOException(strings[2]);
	}

	public Certificate[] read() throws IOException {
		try {
			KeyStore store = base.read();
			Certificate[] certs = store.getCertificateChain(alias);
            // getCertificateChain returns null when the alias is absent or names an entry without
            // a chain, such as a trusted certificate entry. That case becomes an error naming the
            // alias.
            if (certs != null) {
                return certs;
            }
            throw new Exception(strings[0] + alias + strings[1]);
		} catch (Exception e) {
			throw IOTools.ioException(e);
		}
	}

	public DataSourceFile<Certificate[]> copy(DataSource source) {
        return new KeyStoreCertificateChainFile(base.copy(source), alias);
	}

    @Override
    public String toString() {
        return strings[3] + base + strings[4]
                + alias + '\'' + '}';
    }

    private static final int xorMasks[] = {38, 126, 28, 67, 11};

    private static final String strings[] = {
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars(""))
    };

    private static char[] toKeyedChars(String s) {
        char[] keyedChars = s.toCharArray();

        if (keyedChars.length == 1) {
            keyedChars[0] = (char) (keyedChars[0] ^ 0xb);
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
