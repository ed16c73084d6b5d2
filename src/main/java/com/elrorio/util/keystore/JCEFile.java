package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * Support class for the entries of a key store file: the key store type and provider, the file, the alias
 * of the entry and the key store password.
 */
abstract class JCEFile {

    protected final String type;
    protected final String provider;
    protected final File file;
    protected final String alias;
    protected char[] password = new char[0];

    protected JCEFile(String type, String provider, File file, String alias) {
        Assert.isValidString(type);
        Assert.notNull(file);
        Assert.notNull(alias);
        this.type = type;
        this.provider = provider;
        this.file = file;
        this.alias = alias;
    }

    public synchronized void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    protected KeyStore load() throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            KeyStore keyStore = KeyStoreTools.create(type, provider);
            keyStore.load(in, password);
            return keyStore;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(in);
        }
    }

    protected KeyStore create() throws IOException {
        try {
            return KeyStoreTools.create(type, provider);
        } catch (KeyStoreTools.OperationException e) {
            throw IOTools.ioException(e);
        }
    }

    protected void store(KeyStore keyStore) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            keyStore.store(out, password);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(out);
        }
    }
}
