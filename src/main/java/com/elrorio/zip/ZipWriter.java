package com.elrorio.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files and directories into a zip file.
 */
public class ZipWriter {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Writes the files, and the directories with their content, into a new zip file; each goes in under its name.
     *
     * @param zipFile the zip file
     * @param files   the {@link File} objects to put in
     * @throws IOException if reading or writing fails
     */
    public void write(File zipFile, List files) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (Object file : files) {
                add(out, (File) file, ((File) file).getName());
            }
        } finally {
            out.close();
        }
    }

    void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children == null) {
                throw new IOException(file.getPath());
            }
            for (File child : children) {
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(file.lastModified());
        out.putNextEntry(entry);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
