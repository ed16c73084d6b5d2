package com.elrorio.util.keystore.files;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * An interface used to read KeyStore files from
 * {@link java.io.InputStream input streams}.
 */
@SuppressWarnings("JavaDoc")
public interface KeyStoreReader {

    //~ Methods --------------------------------------------------------------------------------------------------------------------------------
    /**
     * Reads the provided {@link KeyStore} from the stream and loads it based on the 
     * provided <code>password</code>.
     *
     * @param in stream to read from
     * @param password password for the keystore
     *
     * @return the keystore
     *
     * @throws IOException on error
     */
    KeyStore read(InputStream in, String password) throws IOException;
}
