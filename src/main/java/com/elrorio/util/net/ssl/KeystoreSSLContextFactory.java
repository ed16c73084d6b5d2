package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;

/**
 * Creates SSL context from the given key store.
 *
 * @see KeyStore
 */
public class KeystoreSSLContextFactory implements SSLContextFactory {

    private final String protocol;
    private final DataFile<KeyStore> file;
    private final String keyPassword;
    private final DataFile<SSLParameters> parametersFile;
    private final boolean trustAllMode;

    /**
     * Ctor.
     *
     * @param protocol       protocol
     * @param file           key store file
     * @param keyPassword    password
     * @param parametersFile ssl parameters file
     * @param trustAllMode   if {@code true} then null trust manager is used
     */
    public KeystoreSSLContextFactory(String protocol, DataFile<KeyStore> file, String keyPassword,
                                     DataFile<SSLParameters> parametersFile, boolean trustAllMode) {
        Assert.isValidString(protocol);
        this.protocol = protocol;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
        Assert.notNull(parametersFile);
        this.parametersFile = parametersFile;
        this.trustAllMode = trustAllMode;
    }

    public SSLContext create() throws SSLContextFactory$CreationException {
        try {
            KeyStore store = file.read();
            SSLParameters parameters = parametersFile.read();
            return SSLContextTools.createContext(protocol, store, keyPassword, parameters, trustAllMode);
        } catch (Exception e) {
            throw new SSLContextFactory$CreationException(e);
        }
    }

}
