package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * An implementation of {@link com.elrorio.util.serialization.DataSourceFile}
 * that allows reading of {@link java.security.KeyPair KeyPairs} from a key store.
 */
@SuppressWarnings("JavaDoc")
public class KeyStoreKeyPairFile implements DataSourceFile<KeyPair> {

    //~ Instance fields ------------------------------------------------------------------------------------------------------------------------

    private final DataSourceFile<KeyStore> base;
    private final String alias;
    private final String password;

    //~ Constructors ---------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new <code>KeyStoreKeyPairFile</code> instance.
     *
     * @param base    a data source file that points to a key store.
     * @param alias   the alias into the key store for the desired key pair.
     * @param password the password protecting the private key specified by <code>alias</code>.
     */
    public KeyStoreKeyPairFile(final DataSourceFile<KeyStore> base, final String alias, final String password) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(alias);
        this.alias = alias;
        Assert.notNull(password);
        this.password = password;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------------------------------

    /**
     * @return if the underlying key store file can be written
     */
    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    /**
     * @return if the underlying key store file can be read
     */
    public boolean readAllowed() {
        return base.readAllowed();
    }

    /**
     * Throws {@link java.io.IOException} always. Key pairs cannot be written to
     * a key store file.
     *
     * @param data the key pair to write
     * @throws IOException always
     */
    public void write(KeyPair data) throws IOException {
        throw new IOException(messages[4]);
    }

    /** {@inheritDoc} */
    public KeyPair read() throws IOException {
        try {
            KeyStore keyStore = base.read();
            PrivateKey privateKey = (PrivateKey) Cast.cast(keyStore.getKey(alias, password.toCharArray()));

            if (privateKey == null) {
                throw new Exception(messages[1] + alias + messages[0]);
            }

            PublicKey publicKey = keyStore.getCertificateChain(alias)[0].getPublicKey();
            return new KeyPair(publicKey, privateKey);

        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /** {@inheritDoc} */
    public DataSourceFile<KeyPair> copy(DataSource newSource) {
        return new KeyStoreKeyPairFile(base.copy(newSource), alias, password);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return messages[3] + base + messages[2] + alias + '\'' + '}';
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    private static String decodeStrings(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0xb);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x47);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x69);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x3b);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x1c);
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
