package com.elrorio.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zips a file or a directory and extracts zip files.
 */
public class FocusTracker {

    private static final String EXTENSION = ".zip";
    private static final int BUFFER_SIZE = 8192;

    /**
     * Zips the file or directory into a zip file beside it, named after it with ".zip" added.
     */
    public void zip(File source) throws IOException {
        zip(source, new File(source.getAbsoluteFile().getParentFile(), source.getName() + EXTENSION));
    }

    /**
     * Zips the file or directory; if the target is a directory, the zip file goes into it, named after the source
     * with ".zip" added.
     */
    public void zip(File source, File target) throws IOException {
        if (target.isDirectory()) {
            target = new File(target, source.getName() + EXTENSION);
        }
        new ZipWriter().write(target, Collections.singletonList(source));
    }

    /**
     * Extracts the entries of the zip file into the directory.
     *
     * @throws IOException if reading or writing fails, or an entry would land outside the directory
     */
    public void extract(File zipFile, File directory) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            String root = directory.getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(directory, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException(entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(file);
                    continue;
                }
                mkdirs(file.getParentFile());
                InputStream in = zip.getInputStream(entry);
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                if (entry.getTime() != -1) {
                    file.setLastModified(entry.getTime());
                }
            }
        } finally {
            zip.close();
        }
    }

    private static void mkdirs(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException(directory.getPath());
        }
    }
}
