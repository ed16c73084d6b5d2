package com.elrorio.compression;

import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses files in the gzip format.
 */
public class Gzipper {

    public static final String EXTENSION = ".gz";

    /**
     * Compresses the file into the same directory, adding the gzip extension to its name.
     *
     * @return the compressed file.
     */
    public File compress(File source) throws IOException {
        File target = new File(source.getParentFile(), source.getName() + EXTENSION);
        compress(source, target);
        return target;
    }

    public void compress(File source, File target) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(source));
        try {
            OutputStream out = new GZIPOutputStream(new FileOutputStream(target));
            try {
                IOTools.copy(in, out);
            } finally {
                IOTools.close(out);
            }
        } finally {
            IOTools.close(in);
        }
    }
}
