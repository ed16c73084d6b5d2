/*
 * Adapts a DataSource into a DataFile of CertificateMap: permission checks go straight to the
 * source, while write and read open a stream from the source and hand it to
 * CertificateMapAssembler.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("JavaDoc")
public class CertificateMapFile implements DataFile<CertificateMap> {

    private final DataSource source;

    public CertificateMapFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(CertificateMap map) throws IOException {
        OutputStream stream = source.getOutputStream();
        // The stream is closed here as well as in the assembler, so it is released on every path.
        try {
            CertificateMapAssembler.write(map, stream);
        } finally {
            IOTools.close(stream);
        }
    }

    public CertificateMap read() throws IOException {
        InputStream stream = source.getInputStream();
        try {
            return CertificateMapAssembler.read(stream);
        } finally {
            IOTools.close(stream);
        }
    }
}
