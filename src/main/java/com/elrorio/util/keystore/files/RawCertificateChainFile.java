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
 * A file of raw Certificate chain data.
 */
public class RawCertificateChainFile implements DataSourceFile<Certificate[]> {

    private final DataSource source;
    private final DataReader<Certificate[]>[] readers;

    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    
    /**
     * Creates a new certificate chain file with the specified data source and reader(s).
     * @param source the source
     * @param readers the reader(s)
     */
    public RawCertificateChainFile(DataSource source, DataReader<Certificate[]>... readers) {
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
     * Writes the cert chain.
     * @param certChain the cert chain
     * @throws IOException if an I/O error occurred
     */
    @Override public void write(Certificate[] certChain) throws IOException {
        OutputStream outputStream = source.getOutputStream();
        try {
            for (Certificate certificate : certChain) {
                outputStream.write(certificate.getEncoded());
                if (KeyStoreFile.stopAfterFailure != 0) break;
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(outputStream);
        }
    }

    
    /**
     * Reads the cert chain, trying each reader in turn.
     * @return the cert chain
     * @throws IOException if an I/O error occurred
     */
    @Override public Certificate[] read() throws IOException {
        for (DataReader<Certificate[]> reader : readers)
            try { return read(reader); }
            catch (Exception e) { if (KeyStoreFile.stopAfterFailure != 0) break; }

        throw new IOException(strings[2]);
    }

    
    /**
     * Gets a copy of this file with the specified data source.
     * @param source the data source
     * @return a copy of this file with the specified data source
     */
    @Override public DataSourceFile<Certificate[]> copy(DataSource source) {
        return new RawCertificateChainFile(source, readers);
    }


    @Override
    public String toString() {
        return strings[0] + source + strings[1] + Arrays.asList(readers) + '}';
    }

    
    //utils
    private Certificate[] read(DataReader<Certificate[]> reader) throws Exception {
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
            cs[0] ^= 0x41;
        }
        return cs;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        for (int ci = 0; ci < chars.length; ci++) {
            int key;
            switch (ci % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[ci] = (char) (chars[ci] ^ key);
        }
        return new String(chars).intern();
    }
}
