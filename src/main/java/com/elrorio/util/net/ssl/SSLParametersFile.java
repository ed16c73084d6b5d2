/*
 * Stores SSLParameters as a Properties object that a PropertiesFile reads and writes over the
 * given DataSource. write turns the algorithm, the provider and an optional key store provider
 * into properties, and read turns them back, filling absent keys from the SSLParameters defaults.
 * readAllowed and writeAllowed forward the PropertiesFile answers, so callers can check them
 * before reading or writing.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

/**
 * Writes and reads {@link SSLParameters ssl parameters} from properties storage.
 *
 * @see DataFile
 * @see Properties
 */
public class SSLParametersFile implements DataFile<SSLParameters> {

    /**
     * Property key names, computed once at class initialization; write and read share these
     * constants, so a key that write stores is the one read looks up.
     */
    private static final String PROVIDER = unscrambleString(toScrambledChars(""));
    private static final String ALGORITHM = unscrambleString(toScrambledChars(""));
    private static final String KEYSTORE_PROVIDER = unscrambleString(toScrambledChars(""));

    private final DataFile<Properties> base;
    private static final String prefix = unscrambleString(toScrambledChars(""));

    /**
     * Ctor.
     *
     * @param source data source
     * @see PropertiesFile#PropertiesFile(DataSource)
     */
    public SSLParametersFile(DataSource source) {
        this.base = new PropertiesFile(source);
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(SSLParameters parameters) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(PROVIDER, parameters.getProvider());
        properties.setProperty(ALGORITHM, parameters.getAlgorithm());
        // Properties cannot hold null values; a missing key store provider is read back as the default
        if (parameters.getKeystoreProvider() != null) {
            properties.setProperty(KEYSTORE_PROVIDER, parameters.getKeystoreProvider());
        }
        base.write(properties);
    }

    public SSLParameters read() throws IOException {
        Properties properties = base.read();

        // Missing algorithm or provider keys fall back to the defaults, and both values are
        // trimmed, so a stored " X " becomes "X". The key store provider is left untrimmed because
        // its default may be null, and calling trim on null would throw.
        return new SSLParameters(
                properties.getProperty(ALGORITHM, SSLParameters.DEFAULT_ALGORITHM).trim(),
                properties.getProperty(PROVIDER, SSLParameters.DEFAULT_PROVIDER).trim(),
                properties.getProperty(KEYSTORE_PROVIDER, SSLParameters.DEFAULT_KEYSTORE_PROVIDER));
    }

    /**
     * Describes the underlying properties file.
     */
    public String toString() {
        return prefix + base + '}';
    }

    /**
     * Only a one-character input has that character XORed with 0x63; longer inputs come back as
     * plain char arrays.
     */
    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position mod 5, so index 7 uses key
     * 93, then interns the result.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
