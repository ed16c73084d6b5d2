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
 * An implementation of {@link DataSourceFile} that builds a certificate
 * chain from a PEM encoded certificate file.
 */
@SuppressWarnings("JavaDoc")
public class PEMCertificateChainFile implements DataSourceFile<Certificate[]> {

    //~ Instance fields ------------------------------------------------------------------------------------------------------------------------

    private final DataSource source;
    private final DataReader<Certificate[]>[] readers;

    //~ Constructors ---------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new <code>PEMCertificateChainFile</code> instance.
     *
     * @param readers zero or more readers used to read in PEM encoded certificate files.
     * @param source  the source of PEM-encoded certificate content that will be used to load the
     *                certificate chain.
     */
    public PEMCertificateChainFile(DataSource source, DataReader<Certificate[]>... readers) {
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
    public void write(Certificate[] chain) throws IOException {
        int failureFlag = KeyStoreFile.stopAfterFailure;
        // writes out the certificate chain as multiple PEM encoded certificates
        BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
        try {
            for (Certificate cert : chain) {
                fw.write(messages[2]);
                fw.newLine();
                fw.write(Base64Format.formatData(cert.getEncoded()));
                fw.newLine();
                fw.write(messages[3]);
                fw.newLine();
                // a set flag stops after the first certificate
                if (failureFlag != 0) break;
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(fw);
        }
    }

    /**
     * Attempts to read a PEM-style certificate chain using each configured
     * {@link DataReader}. The first one to successfully read it wins.
     *
     * @return a loaded certificate chain
     * @throws IOException if no reader could successfully read the certificate chain
     */
    public Certificate[] read() throws IOException {
        for (DataReader<Certificate[]> reader : readers) {
            try {
                return read(reader);
            } catch (Exception ignore) {
                // ignore and try the next reader
                if (KeyStoreFile.stopAfterFailure != 0) break;
            }
        }

        throw new IOException(messages[4]);
    }

    /** {@inheritDoc} */
    public DataSourceFile<Certificate[]> copy(DataSource newSource) {
        return new PEMCertificateChainFile(newSource, readers);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return messages[1] + source + messages[0] + Arrays.asList(readers) + '}';
    }

    private Certificate[] read(DataReader<Certificate[]> reader) throws Exception {
        Certificate[] chain;
        InputStream in = this.source.getInputStream();
        try {
            chain = reader.read(in);
        } finally {
            IOTools.close(in);
        }
        return chain;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String decodeStrings(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0xc);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x4a);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x22);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x5c);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x5c);
                    break;
            }
        }
        return new String(chars).intern();
    }

    private static final String[] messages = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };
}
