/*
 * Turns a KeyBundle into an RSA KeyPairSpec by reading two encoded blobs with SshDataReader. The
 * bundle's key bytes supply the public exponent and modulus, and its iv bytes supply the modulus
 * and private exponent. Each blob must start with a format string equal to formatName, ignoring
 * case, or the assertion fails with label as its message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class RsaKeyPairFactory extends KeyPairDecoder {

    private static final String algorithmName;
    private static final String formatName;
    private final static String label = fromXorChars(toXorChars(""));

    static {
        // Static initializers run in textual order, so label is already set when these two are
        // assigned.
        algorithmName = fromXorChars(toXorChars(""));
        formatName = fromXorChars(toXorChars(""));
    }

    protected String getKeyType() {
        return algorithmName;
    }

    protected KeyPairSpec buildKeyPair(KeyBundle keyBundle) throws IOException {
        // The public blob is parsed first. A format mismatch in either blob stops the build before
        // any KeyPairSpec is created.
        RSAPublicKeySpec publicKeySpec = parseKeyData(keyBundle.getKey());
        RSAPrivateKeySpec privateKeySpec = parsePrivateKey(keyBundle.getIv());
        return new KeyPairSpec(algorithmName, publicKeySpec, privateKeySpec);
    }

    private RSAPublicKeySpec parseKeyData(byte[] keyData) throws IOException {
        SshDataReader in = new SshDataReader(new ByteArrayInputStream(keyData));
        String formatField = in.readString();
        Assert.isTrue(formatName.equalsIgnoreCase(formatField), label);
        // The blob stores the exponent before the modulus, while RSAPublicKeySpec takes the
        // modulus first, hence the swapped arguments below.
        BigInteger publicExponent = in.readBigInteger();
        BigInteger modulus = in.readBigInteger();
        return new RSAPublicKeySpec(modulus, publicExponent);
    }

    private RSAPrivateKeySpec parsePrivateKey(byte[] keyData) throws IOException {
        SshDataReader in = new SshDataReader(new ByteArrayInputStream(keyData));
        String formatField = in.readString();
        Assert.isTrue(formatName.equalsIgnoreCase(formatField), label);
        // The private blob order is format, modulus, one skipped value, then private exponent.
        // Only the modulus and private exponent reach RSAPrivateKeySpec, so no CRT parameters are
        // produced.
        BigInteger modulus = in.readBigInteger();
        // skips the value stored between modulus and private exponent
        in.readBigInteger();
        BigInteger privateExponent = in.readBigInteger();
        return new RSAPrivateKeySpec(modulus, privateExponent);
    }

    private static char[] toXorChars(final String value) {
        final char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 22;
        return result;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String fromXorChars(final char[] string) {
        final char[] buffer = string;
        for (int i = 0, length; (length = string.length) > i; ++i) {
            // The key cycles every five positions: 118, 113, 88, 65, 22.
            buffer[i] ^= (i % 5) == 0 ? 118 : (i % 5) == 1 ? 113 : (i % 5) == 2 ? 88 : (i % 5) == 3 ? 65 : 22;
        }
        return new String(buffer).intern();
    }

}
