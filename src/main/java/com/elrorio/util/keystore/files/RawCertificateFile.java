package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.Arrays;

/**
 * A file of raw Certificate data.
 */
public class RawCertificateFile implements DataSourceFile<Certificate> {

    private final DataSource source;
    private final DataReader<Certificate>[] readers;

    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    
    /**
     * Creates a new certificate file with the specified data source and readers.
     * @param source the source
     * @param readers the readers
     */
    public RawCertificateFile(DataSource source, DataReader<Certificate>... readers) {
        Assert.notNull(source);
        this.source = source;
        this.readers = readers;
    }

    
    /**
     * Gets whether write operations are allowed.
     * @return true, if write operations are allowed, false otherwise
     */
    @Override public boolean writeAllowed() {
        return source.writeAllowed();
    }

    
    /**
     * Gets whether read operations are allowed.
     * @return true, if read operations are allowed, false otherwise
     */
    @Override public boolean readAllowed() {
        return source.readAllowed();
    }

    
    /**
     * Writes the certificate.
     * @param certificate the certificate
     * @throws IOException if an I/O error occurred
     */
    @Override public void write(Certificate certificate) throws IOException {
        OutputStream outputStream = source.getOutputStream();
        try {
            outputStream.write(certificate.getEncoded());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(outputStream);
        }
    }

    
    /**
     * Reads the certificate, trying each reader in turn.
     * @return the certificate
     * @throws IOException if an I/O error occurred
     */
    @Override public Certificate read() throws IOException {
        for (DataReader<Certificate> reader : readers)
            try { return read(reader); }
            catch (Exception e) { if (KeyStoreFile.stopAfterFailure != 0) break; }

        throw new IOException(strings[0]);
    }

    
    /**
     * Gets a copy of this file with the specified data source.
     * @param source the data source
     * @return a copy of this file with the specified data source
     */
    @Override public DataSourceFile<Certificate> copy(DataSource source) {
        return new RawCertificateFile(source, readers);
    }


    @Override
    public String toString() {
        return strings[1] + source + strings[2] + Arrays.asList(readers) + '}';
    }

    
    //utils 
    private Certificate read(DataReader<Certificate> reader) throws Exception {
        InputStream inputStream = source.getInputStream();
        try {
            return reader.read(inputStream);
        } finally {
            IOTools.close(inputStream);
        }
    }

    // single-character strings get an extra XOR on their first char
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x5b;
        }
        return cs;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        for (int ci = 0; ci < chars.length; ci++) {
            int key;
            switch (ci % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[ci] = (char) (chars[ci] ^ key);
        }
        return new String(chars).intern();
    }
}
