package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * A file of raw public key data.
 */
public class RawPublicKeyFile implements DataSourceFile<PublicKey> {

    private final DataSource source;
    private final DataReader<PublicKey>[] readers;

    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    
    /**
     * Creates a new raw public key file with the specified data source and reader(s).
     * @param source the source
     * @param readers the reader(s)
     */
    public RawPublicKeyFile(DataSource source, DataReader<PublicKey>... readers) {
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
     * Writes the public key.
     * @param publicKey the public key
     * @throws IOException if an I/O error occurred
     */
    @Override public void write(PublicKey publicKey) throws IOException {
        OutputStream outputStream = source.getOutputStream();
        try {
            outputStream.write(publicKey.getEncoded());
        } finally {
            IOTools.close(outputStream);
        }
    }

    
    /**
     * Reads the public key, trying each reader in turn.
     * @return the public key
     * @throws IOException if an I/O error occurred
     */
    @Override public PublicKey read() throws IOException {
        for (DataReader<PublicKey> reader : readers)
            try { return read(reader); }
            catch (Exception e) { if (KeyStoreFile.stopAfterFailure != 0) break; }

        throw new IOException(strings[0]);
    }

    
    /**
     * Gets a copy of this file with the specified data source.
     * @param source the data source
     * @return a copy of this file with the specified data source
     */
    @Override public DataSourceFile<PublicKey> copy(DataSource source) {
        return new RawPublicKeyFile(source, readers);
    }


    @Override
    public String toString() {
        return strings[2] + source + strings[1] + Arrays.asList(readers) + '}';
    }

    
    //utils
    private PublicKey read(DataReader<PublicKey> reader) throws Exception {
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
            cs[0] ^= 9;
        }
        return cs;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        for (int ci = 0; ci < chars.length; ci++) {
            int key;
            switch (ci % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[ci] = (char) (chars[ci] ^ key);
        }
        return new String(chars).intern();
    }
}
