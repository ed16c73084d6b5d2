package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.jce.PKCS10CertificationRequest;

/**
 * An implementation of {@link DataSourceFile} that writes
 * PKCS#10 certification requests ({@link PKCS10CertificationRequest}s). The
 * <em>read</em> operation is not supported.
 */
@SuppressWarnings("JavaDoc")
public class PKCS10File implements DataSourceFile<PKCS10CertificationRequest> {

    //~ Instance fields ------------------------------------------------------------------------------------------------------------------------

    private final DataSource source;

    //~ Constructors ---------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new <code>PKCS10File</code> instance.
     *
     * @param source the source used to write out PKCS#10 certificate requests.
     */
    public PKCS10File(DataSource source) {
        Assert.notNull(source);
        this.source = source;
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

    /**
     * Writes a certificate request to the source.
     *
     * @param data the certificate request to write out
     * @throws IOException if the underlying source cannot be accessed
     */
    public void write(PKCS10CertificationRequest data) throws IOException {
        StringBuilder b = new StringBuilder(messages[0]);
        b.append(Base64Format.formatData(data.getEncoded())).append(messages[2]);
        b.append(messages[3]);
        OutputStream out = source.getOutputStream();
        try {
            out.write(StringTools.encode(b.toString(), messages[1]));
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * This operation is not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public PKCS10CertificationRequest read() throws IOException {
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    public DataSourceFile<PKCS10CertificationRequest> copy(DataSource newSource) {
        return new PKCS10File(newSource);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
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
                    chars[i] = (char) (chars[i] ^ 0x1d);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x4d);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x5a);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x4e);
                    break;
            }
        }
        return new String(chars).intern();
    }

    private static final String[] messages = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };
}
