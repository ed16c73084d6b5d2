package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the latest time the licence service has seen, as one property of a data source.
 */
public class LicenseStateFile implements DataFile<Long> {

    private final DataSource source;
    private final String key;

    public LicenseStateFile(DataSource source, String key) {
        Assert.notNull(source);
        Assert.notNull(key);
        this.source = source;
        this.key = key;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(Long time) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(key, String.valueOf(time));
        OutputStream out = source.getOutputStream();
        try {
            properties.store(out, null);
        } finally {
            IOTools.close(out);
        }
    }

    public Long read() throws IOException {
        Properties properties = new Properties();
        InputStream in = source.getInputStream();
        try {
            properties.load(in);
        } finally {
            IOTools.close(in);
        }
        String value = properties.getProperty(key);
        if (value == null) {
            throw new IOException(key);
        }
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            throw new IOException(value, e);
        }
    }
}
