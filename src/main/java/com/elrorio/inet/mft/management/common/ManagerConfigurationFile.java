/*
 * Persists a ManagerConfiguration as a properties file. It translates the configuration to and
 * from Properties and delegates storage to a PropertiesFile built over the given DataSource. That
 * PropertiesFile also receives a Blowfish StringCrypter and the password property key. write runs
 * config2Properties then base.write, while read runs base.read then properties2Config and fills
 * missing keys with defaults. Access checks pass straight through to the underlying file.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class ManagerConfigurationFile implements DataFile<ManagerConfiguration> {

    private static final String LOG_KEY = xorDecode(toXorChars(""));
    private static final String HOST_KEY = xorDecode(toXorChars(""));
    private static final String PASSWORD_KEY = xorDecode(toXorChars(""));
    private static final String PORT_KEY = xorDecode(toXorChars(""));
    private static final String TIMEOUT_KEY = xorDecode(toXorChars(""));
    /**
     * Built once at class load from two decoded strings combined by StringTools.encode, and shared
     * by every instance.
     */
    private static final StringCrypter CRYPTER =
            StringCrypter.createBlowfishCrypter(StringTools.encode(xorDecode(toXorChars("")), xorDecode(toXorChars(""))));
    /**
     * All reads, writes and access checks go to this delegate.
     */
    private final DataFile<Properties> base;
    /**
     * defaults[0] is the fallback host on read; defaults[1] prefixes toString.
     */
    private static final String[] defaults = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public ManagerConfigurationFile(DataSource dataSource) {
        base =  new PropertiesFile(dataSource, CRYPTER, PASSWORD_KEY);
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(ManagerConfiguration configuration) throws IOException {
        base.write(config2Properties(configuration));
    }

    public ManagerConfiguration read() throws IOException {
        return properties2Config(base.read());
    }

    @Override
    public String toString() {
        return defaults[1] + base + '}';
    }

    /**
     * Each of the five fields goes under its own key; port, timeout and debug are passed to
     * DataProperties as typed values rather than strings.
     */
    private Properties config2Properties(ManagerConfiguration configuration) {
        DataProperties properties = new DataProperties();
        properties.setProperty(HOST_KEY, configuration.getHost());
        properties.setProperty(PORT_KEY, configuration.getPort());
        properties.setProperty(PASSWORD_KEY, configuration.getPassword());
        properties.setProperty(TIMEOUT_KEY, configuration.getConnectionTimeout());
        properties.setProperty(LOG_KEY, configuration.getDebug());
        return properties;
    }

    private ManagerConfiguration properties2Config(Properties p) throws IOException {
        DataProperties ep = new DataProperties(p);
        // Missing keys fall back to defaults[0] for the host, 20880, an empty password, 0 and
        // false. This constructor does no validation, so a stored value such as port 0 is kept as
        // read.
        ManagerConfiguration configuration =  new ManagerConfiguration(
                ep.getProperty(HOST_KEY, defaults[0]),
                ep.getProperty(PORT_KEY, 20880),
                ep.getProperty(PASSWORD_KEY, ""),
                ep.getProperty(TIMEOUT_KEY, 0),
                ep.getProperty(LOG_KEY, false));
        return configuration;
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(char[] chars){
        // XORs each char with a key chosen by its index mod 5 and interns the result.
        int i = 0;
        int len = chars.length;
        while(i < len){
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x2b;
        }
        return chars;
    }
}
