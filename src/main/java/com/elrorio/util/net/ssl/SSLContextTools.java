package com.elrorio.util.net.ssl;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.serialization.FileSource;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Utility class providing with kind of "factory" methods to build SSLContext from various types of sources.
 *
 * @see SSLContext
 * @see SSLParametersFile
 */
public class SSLContextTools {

    /**
     * Default SSL parameters.
     */
    public static SSLParameters DEFAULT_PARAMETERS = new SSLParameters();
    private static final TrustManager[] TRUST_ALL_MANAGERS = new TrustManager[]{new SSLContextTools$NullTrustManager(null)};
    public static boolean flag;

    private static final String[] labels = {
        unscrambleString(toScrambledChars("")),
        unscrambleString(toScrambledChars("")),
        unscrambleString(toScrambledChars("")),
        unscrambleString(toScrambledChars("")),
    };

    /**
     * Initializes default parameters from the given file if it can be read. If an error occurs, logs a warning.
     *
     * @param fileName file name
     */
    public static void initDefaultParameters(String fileName) {
        try {
            SSLParametersFile file = new SSLParametersFile(new FileSource(fileName));
            if (file.readAllowed()) {
                DEFAULT_PARAMETERS = file.read();
            }
        } catch (Exception e) {
            Logger.getLogger(labels[1]).log(Level.WARNING, labels[0], e);
        }
    }

    /**
     * Creates SSL context from the given private key and certificates.
     *
     * @param protocol   protocol name
     * @param key        key
     * @param chain      certificate chain
     * @param localCerts additional certificates. Can be {@code null}
     * @param parameters SSL parameters
     * @param trustAll   if {@code true} then null trust manager is used
     * @return new SSLContext
     * @throws SSLContextTools$CreationException on error
     */
    public static SSLContext createContext(String protocol, PrivateKey key, Certificate[] chain, Certificate[] localCerts, SSLParameters parameters, boolean trustAll)
            throws SSLContextTools$CreationException {
        try {
            KeyStore store = createKeyStore(SSLContextTools.labels[2], key, chain, localCerts, parameters.getKeystoreProvider());
            return createContext(protocol, store, "", parameters, trustAll);
        } catch (SSLContextTools$CreationException ce) {
            throw ce;
        } catch (Exception e) {
            throw new SSLContextTools$CreationException(e);
        }
    }

    /**
     * Creates SSL context from the given key store.
     *
     * @param protocol   protocol
     * @param store      key store
     * @param password   password
     * @param parameters SSL parameters
     * @param trustAll   if {@code true} then null trust manager is used
     * @return new SSLContext
     * @throws SSLContextTools$CreationException on error
     */
    public static SSLContext createContext(String protocol, KeyStore store, String password, SSLParameters parameters, boolean trustAll)
            throws SSLContextTools$CreationException {
        boolean flag = SSLContextTools.flag;
        SSLContext context;
        try {
            KeyManagerFactory kmf = parameters.getKeyManagerFactory();
            kmf.init(store, password.toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();
            TrustManager[] trustManagers = TRUST_ALL_MANAGERS;
            if (!trustAll) {
                TrustManagerFactory tmf = parameters.getTrustManagerFactory();
                tmf.init(store);
                trustManagers = tmf.getTrustManagers();
            }
            context = parameters.getContext(protocol);
            context.init(keyManagers, trustManagers, new SecureRandom());
        } catch (Exception e) {
            throw new SSLContextTools$CreationException(e);
        }
        if (flag) {
            AbstractEvent.counter++;
        }
        return context;
    }

    private static KeyStore createKeyStore(String alias, PrivateKey key, Certificate[] chain, Certificate[] localCert, String keystoreProvider)
            throws Exception {
        boolean flag = SSLContextTools.flag;
        KeyStore keyStore = KeyStoreTools.create(SSLContextTools.labels[3], "", keystoreProvider);
        keyStore.setKeyEntry(alias, key, new char[0], chain);
        for (int i = 0; localCert != null && i < localCert.length; i++) {
            keyStore.setCertificateEntry(Integer.toString(i), localCert[i]);
            if (flag) {
                break;
            }
        }
        return keyStore;
    }

    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String unscrambleString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }


}
