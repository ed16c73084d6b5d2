package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_MSG_USERAUTH_PK_OK: the server accepts signing with this public key.
 */
public class PublicKeyMessage extends Message {
    public static final int TYPE_CODE = 60;
    private static final String CHARSET = "US-ASCII";

    private final String algorithm;
    private final byte[] publicKey;

    public static PublicKeyMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String algorithm = new String(ByteArrayCodec.readBytes(in), CHARSET);
        byte[] publicKey = ByteArrayCodec.readBytes(in);
        return new PublicKeyMessage(algorithm, publicKey);
    }

    public PublicKeyMessage(String algorithm, byte[] publicKey) {
        super(TYPE_CODE);
        Assert.notNull(algorithm);
        Assert.notNull(publicKey);
        this.algorithm = algorithm;
        this.publicKey = publicKey;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getPublicKey() {
        return (byte[]) publicKey.clone();
    }

    public String toString() {
        return algorithm;
    }
}
