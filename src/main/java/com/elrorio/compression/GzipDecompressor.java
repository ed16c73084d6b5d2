package com.elrorio.compression;

import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Decompresses gzip files.
 */
public class GzipDecompressor {

    /**
     * Decompresses the file into the directory, under its name without the gzip extension.
     *
     * @return the decompressed file.
     */
    public File decompress(File source, File directory) throws IOException {
        String name = source.getName();
        if (name.toLowerCase().endsWith(Gzipper.EXTENSION) && name.length() > Gzipper.EXTENSION.length()) {
            name = name.substring(0, name.length() - Gzipper.EXTENSION.length());
        }
        File target = new File(directory, name);
        InputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(source)));
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                IOTools.copy(in, out);
            } finally {
                IOTools.close(out);
            }
        } finally {
            IOTools.close(in);
        }
        return target;
    }
}
