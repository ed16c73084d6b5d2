package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes properties in a data source; the values of the given keys are stored encrypted.
 */
public class PropertiesFile implements DataFile<Properties> {

    private final DataSource source;
    private final StringCrypter crypter;
    private final String[] encryptedKeys;

    public PropertiesFile(DataSource source) {
        this(source, null);
    }

    /**
     * @param source        the data source
     * @param crypter       the crypter of the values of the encrypted keys
     * @param encryptedKeys the keys whose values are stored encrypted
     */
    public PropertiesFile(DataSource source, StringCrypter crypter, String... encryptedKeys) {
        Assert.notNull(source);
        Assert.isTrue(crypter != null || encryptedKeys.length == 0, null);
        this.source = source;
        this.crypter = crypter;
        this.encryptedKeys = encryptedKeys;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(Properties data) throws IOException {
        Properties properties = new Properties();
        properties.putAll(data);
        try {
            for (String key : encryptedKeys) {
                String value = properties.getProperty(key);
                if (value != null) {
                    properties.setProperty(key, crypter.encrypt(value));
                }
            }
        } catch (RuntimeException e) {
            throw IOTools.ioException(e);
        }
        OutputStream out = source.getOutputStream();
        try {
            properties.store(out, null);
        } finally {
            IOTools.close(out);
        }
    }

    public Properties read() throws IOException {
        Properties properties = new Properties();
        InputStream in = source.getInputStream();
        try {
            properties.load(in);
        } finally {
            IOTools.close(in);
        }
        try {
            for (String key : encryptedKeys) {
                String value = properties.getProperty(key);
                if (value != null) {
                    properties.setProperty(key, crypter.decrypt(value));
                }
            }
        } catch (RuntimeException e) {
            throw IOTools.ioException(e);
        }
        return properties;
    }

}
