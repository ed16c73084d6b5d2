package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.util.Arrays;

/**
 * An implementation of {@link com.elrorio.util.serialization.DataSourceFile} that
 * allows reading of PKCS#8 encoded private key files and writing of
 * the encoded private key of a key pair.
 */
@SuppressWarnings("JavaDoc")
public class PKCS8KeyPairFile implements DataSourceFile<KeyPair> {

    //~ Instance fields ------------------------------------------------------------------------------------------------------------------------

    private final DataSource source;
    private final DataReader<KeyPair>[] readers;

    //~ Constructors ---------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new <code>PKCS8KeyPairFile</code> instance.
     *
     * @param readers zero or more readers used to read the key from <code>source</code>.
     * @param source  the source file that contains PCKS#8 encoded private keys.  Can also
     *                be used to write new private keys if <code>write</code> via {@link #writeAllowed()} is
     *                <code>true</code>.
     */
    public PKCS8KeyPairFile(DataSource source, DataReader<KeyPair>... readers) {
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

    /** Writes the encoded private key of the key pair to this source */
    public void write(KeyPair data) throws IOException {
        OutputStream out = this.source.getOutputStream();
        try {
            out.write(data.getPrivate().getEncoded());
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Returns the key pair read from the private key file by the first reader
     * that succeeds.
     *
     * @return key pair
     * @throws IOException if no reader could read the key pair
     */
    public KeyPair read() throws IOException {
        for (DataReader<KeyPair> reader : readers) {
            try {
                return read(reader);
            } catch (Exception ignore) {
                // ignore and try the next reader
                if (KeyStoreFile.stopAfterFailure != 0) break;
            }
        }

        throw new IOException(messages[2]);
    }

    /** {@inheritDoc} */
    public DataSourceFile<KeyPair> copy(DataSource newSource) {
        return new PKCS8KeyPairFile(newSource, readers);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return messages[0] + source + messages[1] + Arrays.asList(readers) + '}';
    }

    private KeyPair read(DataReader<KeyPair> reader) throws Exception {
        KeyPair keyPair;
        InputStream in = this.source.getInputStream();
        try {
            keyPair = reader.read(in);
        } finally {
            IOTools.close(in);
        }
        return keyPair;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String decodeStrings(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x3b);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x6a);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x14);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x6e);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x26);
                    break;
            }
        }
        return new String(chars).intern();
    }

    private static final String[] messages = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };
}
