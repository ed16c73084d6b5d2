package com.elrorio.inet.mft.audit.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elrorio.inet.mft.EntryFormat;
import com.elrorio.inet.mft.FileInfo2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiFileReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsOnPastEmptyAndHeaderOnlyFiles() throws Exception {
        File[] files = {
                write("a.log", "header\none\n"),
                write("b.log", "header\n"),
                write("c.log", ""),
                write("d.log", "header\ntwo\n")
        };
        MultiFileReader reader = new MultiFileReader(new LineFormat(), files);

        assertEquals("one", reader.nextEntry().getName());
        assertEquals("two", reader.nextEntry().getName());
        assertNull(reader.nextEntry());
        reader.reset();
    }

    private File write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return file;
    }

    /** One header line, then one entry per line, the line being the entry's name. */
    private static final class LineFormat implements EntryFormat {

        public void writeHeader(OutputStream out) {
        }

        public String readHeader(InputStream in) throws IOException {
            return readLine(in);
        }

        public void writeEntry(FileInfo2 info, OutputStream out) {
        }

        public FileInfo2 readEntry(InputStream in) throws IOException {
            String line = readLine(in);
            return line == null ? null : parseEntry(line);
        }

        public String formatEntry(FileInfo2 info) {
            return info.getName();
        }

        public FileInfo2 parseEntry(String entry) {
            FileInfo2 info = new FileInfo2();
            info.setName(entry);
            return info;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                line.write(b);
            }
            return b == -1 && line.size() == 0 ? null : line.toString("UTF-8");
        }
    }
}
