package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Used to create SSL contexts, trust managers, and key managers.
 *
 * @see SSLParametersFile
 * @see SSLContextTools
 */
public class SSLParameters {

    /**
     * Default key manager algorithm.
     */
    public static String DEFAULT_ALGORITHM = unscrambleString(toScrambledChars(""));
    /**
     * Default Provider.
     */
    public static String DEFAULT_PROVIDER = unscrambleString(toScrambledChars(""));
    /**
     * Default key store provider.
     */
    public static String DEFAULT_KEYSTORE_PROVIDER = null;

    private String algorithm;
    private String provider;
    private String keystoreProvider;

    private static final String[] labels = {
            unscrambleString(toScrambledChars("")),
            unscrambleString(toScrambledChars("")),
            unscrambleString(toScrambledChars(""))
    };


    /**
     * Ctor.
     *
     * @param algorithm        name of algorithm
     * @param provider         provider name
     * @param keystoreProvider key store provider name, may be {@code null}
     */
    public SSLParameters(String algorithm, String provider, String keystoreProvider) {
        Assert.isValidString(provider);
        this.provider = provider;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        this.keystoreProvider = keystoreProvider;
    }

    /**
     * Ctor.
     */
    public SSLParameters() {
        this(DEFAULT_ALGORITHM, DEFAULT_PROVIDER, DEFAULT_KEYSTORE_PROVIDER);
    }

    /**
     * @return provider name
     */
    public String getProvider() {
        return provider;
    }

    /**
     * @return algorithm name
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * @return key store provider name, may be {@code null}
     */
    public String getKeystoreProvider() {
        return keystoreProvider;
    }

    /**
     * @return key manager factory using current algorithm and provider
     * @throws Exception on error
     */
    public KeyManagerFactory getKeyManagerFactory() throws Exception {
        return KeyManagerFactory.getInstance(algorithm, provider);
    }

    /**
     * @return trust manager factory using current algorithm and provider
     * @throws Exception on error
     */
    public TrustManagerFactory getTrustManagerFactory() throws Exception {
        return TrustManagerFactory.getInstance(algorithm, provider);
    }

    /**
     * @param protocol protocol
     * @return SSL context using current provider
     * @throws Exception on error
     */
    public SSLContext getContext(String protocol) throws Exception {
        return SSLContext.getInstance(protocol, provider);
    }

    /**
     * Describes algorithm, provider and key store provider.
     */
    public String toString() {
        boolean flag = SSLContextTools.flag;
        String text = labels[0] + algorithm + '\'' + labels[2] + provider + '\'' + labels[1] + keystoreProvider + '\'' + '}';
        if (AbstractEvent.counter != 0) {
            SSLContextTools.flag = !flag;
        }
        return text;
    }

    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    private static String unscrambleString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
