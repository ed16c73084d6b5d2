/*
 * Converts between WebConfiguration objects and a Properties-based DataFile, in both directions.
 * write flattens each WebConfiguration field into a DataProperties under a fixed key and hands it
 * to the base file. read loads Properties from the base and rebuilds a WebConfiguration, passing a
 * default for each key. The read and write permission checks and all storage go to base, the only
 * instance state.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class WebConfigurationFile implements DataFile<WebConfiguration> {

    //--------------------------------------------------------------------------
    // Constants

    private static final String HTTP_ENABLED_KEY = decodeString(encodeChars(""));
    /**
     * Like the key above, each of these constants names one stored entry. Renaming one means
     * values saved under the old name read back as the default given in properties2Config.
     */
    private static final String HTTP_HOST_KEY = decodeString(encodeChars(""));
    private static final String HTTP_PORT_KEY = decodeString(encodeChars(""));
    private static final String HTTPS_ENABLED_KEY = decodeString(encodeChars(""));
    private static final String HTTPS_HOST_KEY = decodeString(encodeChars(""));
    private static final String HTTPS_PORT_KEY = decodeString(encodeChars(""));
    private static final String KEY_ALIAS_KEY = decodeString(encodeChars(""));
    private static final String EXCLUDED_CIPHERS_KEY = decodeString(encodeChars(""));
    private static final String LOST_PASSWORD_ENABLED_KEY = decodeString(encodeChars(""));
    private static final String HTTP_REDIRECTION_KEY = decodeString(encodeChars(""));
    private static final String DOMAIN_VISIBLE_KEY = decodeString(encodeChars(""));
    private static final String DOMAIN_KEY = decodeString(encodeChars(""));
    private static final String CLIENT_CERTIFICATE_REQUIRED_KEY = decodeString(encodeChars(""));
    private static final String SERVER_NAME_KEY = decodeString(encodeChars(""));

    /**
     * Port values passed as defaults in properties2Config: 80 for HTTP and 443 for HTTPS.
     */
    private static final int DEFAULT_HTTP_PORT = 80;
    private static final int DEFAULT_HTTPS_PORT = 443;

    /**
     * Passed in properties2Config as the default for both the HTTP and the HTTPS address.
     */
    private static final String DEFAULT_HOST = decodeString(encodeChars(""));

    //--------------------------------------------------------------------------
    // Fields

    private final DataFile<Properties> base;

    //--------------------------------------------------------------------------
    // Constructors

    public WebConfigurationFile(DataFile<Properties> base) {
        // base must be non-null, because every DataFile method here delegates to it.
        Assert.notNull(base);
        this.base = base;
    }

    /**
     * Convenience form that wraps the source in a PropertiesFile to serve as the base.
     */
    public WebConfigurationFile(DataSource source) {
        this(new PropertiesFile(source));
    }

    //--------------------------------------------------------------------------
    // Methods

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(WebConfiguration config) throws IOException {
        // The configuration is converted before base is called, so a failure in config2Properties
        // happens before anything is written.
        base.write(config2Properties(config));
    }

    public WebConfiguration read() throws IOException {
        // Any key absent from the loaded Properties gets the default passed in properties2Config,
        // for example port 80 for HTTP and 443 for HTTPS.
        return properties2Config(base.read());
    }

    public String toString() {
        // Shows the base file's own text between the fixed prefix and a closing brace.
        return toStringPrefix + base + '}';
    }

    //--------------------------------------------------------------------------
    // Private methods

    private DataProperties config2Properties(WebConfiguration config) {
        // Lost password, domain visibility and client certificate are stored with setBoolean;
        // every other field uses the setProperty overload that matches its type.
        DataProperties props = new DataProperties();
        props.setProperty(HTTP_ENABLED_KEY, config.getHttpEnabled());
        props.setProperty(HTTP_HOST_KEY, config.getHttpAddress());
        props.setProperty(HTTP_PORT_KEY, config.getHttpPort());
        props.setProperty(HTTPS_ENABLED_KEY, config.getHttpsEnabled());
        props.setProperty(HTTPS_HOST_KEY, config.getHttpsAddress());
        props.setProperty(HTTPS_PORT_KEY, config.getHttpsPort());
        props.setProperty(KEY_ALIAS_KEY, config.getKeyAlias());
        // The cipher list is stored as one string; properties2Config passes the same separator
        // literal to StringTools.split, which keeps the two directions matched.
        props.setProperty(EXCLUDED_CIPHERS_KEY, StringTools.combine("", config.getExcludedCiphers()));
        props.setBoolean(LOST_PASSWORD_ENABLED_KEY, config.getLostPasswordEnabled());
        props.setProperty(HTTP_REDIRECTION_KEY, config.getRedirectHttp());
        props.setBoolean(DOMAIN_VISIBLE_KEY, config.getDomainVisible());
        props.setProperty(DOMAIN_KEY, config.getDefaultDomain());
        props.setBoolean(CLIENT_CERTIFICATE_REQUIRED_KEY, config.isClientCertificateRequired());
        props.setProperty(SERVER_NAME_KEY, config.getServerName());
        return props;
    }

    private WebConfiguration properties2Config(Properties props) {
        // Wraps the raw Properties so that typed getters with defaults can be used; the type of
        // the default picks the overload, so false reads a boolean and DEFAULT_HTTP_PORT an int.
        DataProperties dataProps = new DataProperties(props);
        // The arguments must follow the parameter order of the WebConfiguration constructor, and
        // they line up key by key with config2Properties.
        return new WebConfiguration(dataProps.getProperty(HTTP_ENABLED_KEY, false),
                dataProps.getProperty(HTTP_HOST_KEY, DEFAULT_HOST),
                dataProps.getProperty(HTTP_PORT_KEY, DEFAULT_HTTP_PORT),
                dataProps.getProperty(HTTPS_ENABLED_KEY, false),
                dataProps.getProperty(HTTPS_HOST_KEY, DEFAULT_HOST),
                dataProps.getProperty(HTTPS_PORT_KEY, DEFAULT_HTTPS_PORT),
                dataProps.getProperty(KEY_ALIAS_KEY, ""),
                StringTools.split(dataProps.getProperty(EXCLUDED_CIPHERS_KEY, ""), "", false),
                dataProps.getProperty(LOST_PASSWORD_ENABLED_KEY, true),
                dataProps.getProperty(HTTP_REDIRECTION_KEY, false),
                dataProps.getProperty(DOMAIN_VISIBLE_KEY, true),
                dataProps.getProperty(DOMAIN_KEY, ""),
                dataProps.getBoolean(CLIENT_CERTIFICATE_REQUIRED_KEY, false),
                dataProps.getProperty(SERVER_NAME_KEY, ""));
    }

    /**
     * Label put in front of the base file's text by toString.
     */
    private static final String toStringPrefix = decodeString(encodeChars(""));

    /**
     * Flips only a one-character string with a fixed XOR key; strings of any other length come
     * back unchanged.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 9);
        }

        return chars;
    }

    /**
     * Changes the array in place, XORing each char with a key chosen by its index mod 5, and
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 82 : i % 5 == 1 ? 18 : i % 5 == 2 ? 46 : i % 5 == 3 ? 35 : 9));
        }

        return (new String(chars)).intern();
    }
}
