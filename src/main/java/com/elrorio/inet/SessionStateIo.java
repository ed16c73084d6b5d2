package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes encoded file entries.
 */
public class SessionStateIo {

    public static void write(EncodedFileEntry entry, OutputStream out) throws IOException {
        ByteArrayCodec.writeBytes(entry.getNameBytes(), out);
        ByteArrayCodec.writeBytes(entry.getFormatBytes(), out);
        FileAttributesCodec.writeAttributes(entry.getAttributes(), out);
    }

    public static EncodedFileEntry read(InputStream in) throws IOException {
        byte[] nameBytes = ByteArrayCodec.readBytes(in);
        byte[] formatBytes = ByteArrayCodec.readBytes(in);
        FileAttributes2 attributes = FileAttributesCodec.readAttributes(in);
        return new EncodedFileEntry(nameBytes, formatBytes, attributes);
    }

    private SessionStateIo() {
    }
}
