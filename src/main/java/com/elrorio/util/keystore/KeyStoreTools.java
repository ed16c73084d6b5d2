package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Key store helpers.
 */
public final class KeyStoreTools {

    private KeyStoreTools() {
    }

    /**
     * Creates an empty key store.
     *
     * @param type     the key store type
     * @param provider the provider name, or <code>null</code> for the default
     * @return the key store, loaded and empty
     * @throws OperationException if the key store cannot be created
     */
    public static KeyStore create(String type, String provider) throws OperationException {
        return create(type, "", provider);
    }

    /**
     * Creates an empty key store.
     *
     * @param type     the key store type
     * @param password the key store password
     * @param provider the provider name, or <code>null</code> for the default
     * @return the key store, loaded and empty
     * @throws OperationException if the key store cannot be created
     */
    public static KeyStore create(String type, String password, String provider) throws OperationException {
        Assert.notNull(password);
        try {
            KeyStore keyStore = provider != null ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
            keyStore.load(null, password.toCharArray());
            return keyStore;
        } catch (GeneralSecurityException e) {
            throw new OperationException(e);
        } catch (IOException e) {
            throw new OperationException(e);
        }
    }

    /**
     * Thrown when a key store operation fails.
     */
    public static class OperationException extends Exception {

        public OperationException(Throwable cause) {
            super(cause);
        }

    }
}
