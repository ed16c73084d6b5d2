package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyMapFile implements DataFile<PublicKeyMap> {

    private final DataSource source;

    public PublicKeyMapFile(DataSource source) {
        Assert.notNull(source);

        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PublicKeyMap element) throws IOException {
        OutputStream outputStream = source.getOutputStream();

        try {
            PublicKeyMapAssembler.write(element, outputStream);
        }
        finally {
            IOTools.close(outputStream);
        }
    }

    public PublicKeyMap read() throws IOException {
        InputStream inputStream = source.getInputStream();

        try {
            return PublicKeyMapAssembler.read(inputStream);
        }
        finally {
            IOTools.close(inputStream);
        }
    }
}
