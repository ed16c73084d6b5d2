/*
 * Stores and loads an RSA public key as three values written through Data: a type tag, the public
 * exponent and the modulus. read checks the tag against strings[1] before it parses any numbers,
 * and then builds the key with a KeyFactory named by strings[3], using the provider only when it
 * passes StringTools.isValidString. Each call opens its own stream from the DataSource and closes
 * it in finally, and any failure comes out as an IOException from IOTools.ioException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.keystore.Data;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * Representation of a SSH2 rsa public key file.
 */
public class SshRSAPublicKeyFile
        implements DataSourceFile<PublicKey> {

    private final DataSource source;
    private final String provider;

    public SshRSAPublicKeyFile(DataSource source, String provider) {
        Assert.notNull(source);
        this.source = source;
        this.provider = provider;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PublicKey key) throws IOException {
        OutputStream output = null;
        try {
            // Any key that is not an RSAPublicKey fails this cast, and the failure is reported as
            // an IOException.
            RSAPublicKey pub = (RSAPublicKey) key;
            output = source.getOutputStream();
            // The strings[0] argument must match the one that read passes to Data.readValue when
            // it checks the tag.
            Data.writeValue(strings[1], strings[0], output);
            // The exponent is written before the modulus, and read relies on that order;
            // toByteArray keeps a leading zero sign byte so that a high-bit modulus stays positive
            // when read back.
            Data.writeValue(pub.getPublicExponent().toByteArray(), output);
            Data.writeValue(pub.getModulus().toByteArray(), output);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(output);
        }
    }

    public PublicKey read() throws IOException {
        InputStream input = null;
        try {
            input = source.getInputStream();
            String type = Data.readValue(input, strings[0]);
            if (!type.equals(strings[1])) {
                throw new IOException(strings[4] + type);
            }
            BigInteger pubExp = new BigInteger(Data.readValue(input));
            BigInteger modulus = new BigInteger(Data.readValue(input));
            // RSAPublicKeySpec takes the modulus first, which is the reverse of the order in the
            // stream.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, pubExp);
            KeyFactory factory = StringTools.isValidString(provider) ?
                    KeyFactory.getInstance(strings[3], provider) : KeyFactory.getInstance(strings[3]);
            return factory.generatePublic(spec);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(input);
        }
    }

    public DataSourceFile<PublicKey> copy(DataSource newSource) {
        // The copy keeps the provider and reads and writes only through newSource.
        return new SshRSAPublicKeyFile(newSource, provider);
    }

    @Override
    public String toString() {
        return strings[2] + source + '}';
    }

    private static final String[] strings = {
            decode(scrambleChars("")),
            decode(scrambleChars("")),
            decode(scrambleChars("")),
            decode(scrambleChars("")),
            decode(scrambleChars("")),
    };

    /**
     * Changes a one-char input by XOR with 0x22 and leaves inputs of any other length unchanged.
     */
    private static char[] scrambleChars(String input) {
        char[] data = input.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x22;
        }
        return data;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, then interns the result for the
     * static table.
     */
    private static String decode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            switch (i % 5) {
                case 3:
                    data[i] ^= 0x10;
                    break;
                case 2:
                    data[i] ^= 0x12;
                    break;
                case 1:
                    data[i] ^= 0x1;
                    break;
                case 0:
                    data[i] ^= 0x18;
                    break;
                default:
                    data[i] ^= 0x22;
                    break;
            }
        }
        return new String(data).intern();
    }
}
