/*
 * Stores and loads a DSA public key as a sequence of values written through Data. The sequence is
 * a type tag, then P, Q, G and Y as BigInteger byte arrays, and read must consume them in exactly
 * the order that write produces them. Both methods open a fresh stream from the shared DataSource
 * and close it in a finally block. After a successful read, a static counter in AbstractEvent is
 * advanced when JCEKeyStoreReader.counter was nonzero at entry. copy keeps the provider and swaps
 * only the source.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.Data;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * Representation of a SSH2 dsa public key file.
 */
public class SshDSAPublicKeyFile
        implements DataSourceFile<PublicKey> {

    private final DataSource source;
    private final String provider;

    public SshDSAPublicKeyFile(DataSource source, String provider) {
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
            // A key that is not a DSAPublicKey throws ClassCastException here, and the catch below
            // turns it into an IOException.
            DSAPublicKey publicKey = (DSAPublicKey) key;
            output = source.getOutputStream();
            DSAParams params = publicKey.getParams();
            // The tag is written with strings[0] as its second argument, and read passes the same
            // strings[0] to Data.readValue before comparing the result to strings[1], so the two
            // calls must stay paired.
            Data.writeValue(strings[1], strings[0], output);
            // toByteArray keeps a sign byte, so the value 255 is written as {0x00, 0xFF}, and new
            // BigInteger in read restores 255 rather than -1.
            Data.writeValue(params.getP().toByteArray(), output);
            Data.writeValue(params.getQ().toByteArray(), output);
            Data.writeValue(params.getG().toByteArray(), output);
            Data.writeValue(publicKey.getY().toByteArray(), output);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(output);
        }
    }

    public PublicKey read() throws IOException {
        // The counter is sampled before reading, so the increment below depends on its value at
        // entry, and it is skipped whenever the read throws.
        int flag = JCEKeyStoreReader.counter;
        InputStream input = null;
        PublicKey key;
        try {
            input = source.getInputStream();
            String type = Data.readValue(input, strings[0]);
            if (!type.equals(strings[1])) {
                // This IOException is itself caught below and passed through IOTools.ioException
                // along with every other failure.
                throw new IOException(strings[2] + type);
            }
            BigInteger p = new BigInteger(Data.readValue(input));
            BigInteger q = new BigInteger(Data.readValue(input));
            BigInteger g = new BigInteger(Data.readValue(input));
            BigInteger y = new BigInteger(Data.readValue(input));
            // DSAPublicKeySpec takes y first, followed by p, q and g, which differs from the order
            // in the stream.
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory factory = StringTools.isValidString(provider) ?
                    KeyFactory.getInstance(strings[3], provider) : KeyFactory.getInstance(strings[3]);
            key = factory.generatePublic(spec);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(input);
        }
        if (flag != 0) {
            int counter = AbstractEvent.branchCounter;
            counter++;
            AbstractEvent.branchCounter = counter;
        }
        return key;
    }

    public DataSourceFile<PublicKey> copy(DataSource newSource) {
        // The new file shares this provider but reads and writes only through newSource.
        return new SshDSAPublicKeyFile(newSource, provider);
    }

    @Override
    public String toString() {
        return strings[4] + source + '}';
    }

    private static final String[] strings = {
            decode(scrambleChars("")),
            decode(scrambleChars("")),
            decode(scrambleChars("")),
            decode(scrambleChars("")),
            decode(scrambleChars("")),
    };

    private static char[] scrambleChars(String input) {
        char[] data = input.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x6;
        }
        return data;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 and interns the result; it runs
     * only while the static table is initialized.
     */
    private static String decode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            switch (i % 5) {
                case 3:
                    data[i] ^= 0x14;
                    break;
                case 2:
                    data[i] ^= 0x60;
                    break;
                case 1:
                    data[i] ^= 0x2b;
                    break;
                case 0:
                    data[i] ^= 0x1e;
                    break;
                default:
                    data[i] ^= 0x6;
                    break;
            }
        }
        return new String(data).intern();
    }
}
