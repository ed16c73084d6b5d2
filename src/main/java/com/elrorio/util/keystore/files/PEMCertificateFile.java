/*
 * Reads and writes a single Certificate through a DataSource. write emits messages[1], the Base64
 * text of the certificate's encoded bytes, then messages[0], each on its own line. read hands the
 * raw input stream to each configured DataReader in turn and returns the first result that comes
 * back without an exception. The source and the reader array are fixed at construction, and copy
 * keeps the same readers with a new source. A static field on KeyStoreFile, stopAfterFailure, is
 * shared with the other file classes: when it is nonzero, read gives up after the first reader
 * fails.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.cert.Certificate;
import java.util.Arrays;

/**
 * An implementation of {@link com.elrorio.util.serialization.DataSourceFile}
 * that provides read/write access to PEM encoded {@link java.security.cert.Certificate}
 * files.
 */
@SuppressWarnings("JavaDoc")
public class PEMCertificateFile implements DataSourceFile<Certificate> {

    //~ Instance fields ------------------------------------------------------------------------------------------------------------------------

    private final DataSource source;
    /**
     * Readers are tried in array order. The array is stored as passed, not copied, and copy hands
     * the same array to the new instance.
     */
    private final DataReader<Certificate>[] readers;

    //~ Constructors ---------------------------------------------------------------------------------------------------------------------------

    /**
     * @param source  a source that contains certificate content in PEM encoded form.
     * @param readers readers associated with this certificate file which will be responsible
     *                for decoding and loading the certificate.
     */
    public PEMCertificateFile(DataSource source, DataReader<Certificate>... readers) {
        // Only the source is checked. An empty readers array is accepted, and read then always
        // ends with the IOException built from messages[4].
        Assert.notNull(source);
        this.source = source;
        this.readers = readers;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------------------------------

    /** {@inheritDoc} */
    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    /** {@inheritDoc} */
    public boolean readAllowed() {
        return source.readAllowed();
    }

    /** {@inheritDoc} */
    public void write(Certificate data) throws IOException {
        // The output stream is opened before the try, so a failure to open it propagates directly
        // and nothing needs closing.
        BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));

        try {
            fw.write(messages[1]);
            fw.newLine();
            // getEncoded can throw a checked certificate exception. The catch below routes any
            // failure through IOTools.ioException, so callers only need to handle what write
            // declares.
            fw.write(Base64Format.formatData(data.getEncoded()));
            fw.newLine();
            fw.write(messages[0]);
            fw.newLine();
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            // The writer buffers its output, so the text reaches the source only when it is
            // flushed or closed here. This runs on both the success and the failure path.
            IOTools.close(fw);
        }
    }

    /** {@inheritDoc} */
    public Certificate read() throws IOException {
        // Example: with readers A and B, if A throws and B returns a certificate, B's result is
        // returned. If stopAfterFailure is nonzero, A's failure ends the loop and B is never
        // tried.
        for (DataReader<Certificate> reader : readers) {
            try {
                return read(reader);
            } catch (Exception ignore) {
                // ignore and try next reader
                if (KeyStoreFile.stopAfterFailure != 0) break;
            }
        }

        // Reached when there are no readers, when every reader failed, or when the loop stopped
        // early after a failure.
        throw new IOException(messages[4]);
    }

    /** {@inheritDoc} */
    public DataSourceFile<Certificate> copy(DataSource newSource) {
        return new PEMCertificateFile(newSource, readers);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return messages[3] + source + messages[2] + Arrays.asList(readers) + '}';
    }

    private Certificate read(DataReader<Certificate> reader) throws Exception {
        Certificate certificate;
        // A fresh stream is opened for every attempt, so data a failed reader consumed does not
        // shift the input seen by the next reader.
        InputStream in = this.source.getInputStream();

        try {
            certificate = reader.read(in);
        } finally {
            IOTools.close(in);
        }
        return certificate;
    }

    /**
     * Only a one-character input gets this extra XOR. Longer and empty inputs pass through
     * unchanged, before decodeStrings applies its own mask.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    /**
     * Each char is XORed with a mask chosen by its position modulo 5, so the five masks repeat
     * every five characters. The result is interned.
     */
    private static String decodeStrings(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x2d);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x41);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x32);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x53);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0xf);
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class initialisation. toString, write and read refer to these entries by
     * index.
     */
    private static final String[] messages = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };
}
