package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A data source held in memory: reads the bytes last written (or given), writes replace them.
 */
public class MemorySource implements DataSource {

    private byte[] buffer;
    private ByteArrayOutputStream output;

    public MemorySource() {
        this(new byte[0]);
    }

    public MemorySource(byte[] buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public boolean writeAllowed() {
        return true;
    }

    public boolean readAllowed() {
        return true;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(getBuffer());
    }

    public OutputStream getOutputStream() {
        output = new ByteArrayOutputStream();
        return output;
    }

    /**
     * @return the bytes written to the last output stream, or those given if none was opened
     */
    public byte[] getBuffer() {
        if (output != null) {
            buffer = output.toByteArray();
        }
        return buffer;
    }

}
