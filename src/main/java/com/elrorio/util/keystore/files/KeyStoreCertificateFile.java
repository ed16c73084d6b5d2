/*
 * Reads and writes one certificate stored under a fixed alias in a key store held by a base
 * DataSourceFile. Both operations load the entire store first. write then sets the entry and saves
 * the whole store back, so the other entries are kept as they were read. Any failure along the way
 * is rethrown via IOTools.ioException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class KeyStoreCertificateFile implements DataSourceFile<Certificate> {

    private final DataSourceFile<KeyStore> base;
    private final String alias;

    public KeyStoreCertificateFile(DataSourceFile<KeyStore> base, String alias) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(alias);
        this.alias = alias;
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(Certificate cert) throws IOException {
        try {
            KeyStore store = base.read();
            // Replaces an existing certificate entry under the alias. KeyStore throws if the alias
            // already holds a non-certificate entry, and in that case nothing is written back.
            store.setCertificateEntry(alias, cert);
            // Saves the full modified store. Without this call the change would exist only in the
            // in-memory KeyStore.
            base.write(store);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public Certificate read() throws IOException {
        try {
            KeyStore store = base.read();
            Certificate cert = store.getCertificate(alias);
            // Null means the alias is absent. For a key entry, KeyStore returns the first
            // certificate of its chain.
            if (cert == null) {
                throw new Exception(strings[0] + alias + strings[1]);
            }
            return cert;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public DataSourceFile<Certificate> copy(DataSource source) {
        return new KeyStoreCertificateFile(base.copy(source), alias);
    }

    @Override
    public String toString() {
        return strings[3] + base + strings[2] + alias + '\'' + '}';
    }

    private static final int xorMasks[] = {103, 48, 101, 22, 62};

    private static final String[] strings = {
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars("")),
            xorDecode(toKeyedChars(""))
    };

    private static char[] toKeyedChars(String s) {
        char[] keyedChars = s.toCharArray();

        if (keyedChars.length == 1) {
            keyedChars[0] = (char) (keyedChars[0] ^ '>');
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
