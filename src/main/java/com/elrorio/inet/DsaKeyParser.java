/*
 * Builds a DSA KeyPairSpec from a KeyBundle by reading two binary blobs with SshDataReader. The
 * blob from getKey gives the domain parameters p, q and g and the public value y. The blob from
 * getIv is read only for its fourth integer, x, which is joined with the p, q and g already parsed
 * from the public spec. Both blobs must begin with a type string that matches keyType, ignoring
 * case.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public final class DsaKeyParser
extends KeyPairDecoder {
    private static final String algorithmName;
    private static final String keyType;
    private static final String strings;

    @Override
    protected String getKeyType() {
        // The name that identifies the key type this decoder handles; the same constant labels the
        // KeyPairSpec that buildKeyPair returns.
        return DsaKeyParser.algorithmName;
    }

    @Override
    protected KeyPairSpec buildKeyPair(KeyBundle keyBundle) throws IOException {
        // The public spec must be parsed first, because parsePrivateKey takes p, q and g from it.
        DSAPublicKeySpec dSAPublicKeySpec = this.parseKeyData(keyBundle.getKey());
        DSAPrivateKeySpec dSAPrivateKeySpec = this.parsePrivateKey(keyBundle.getIv(), dSAPublicKeySpec);
        return new KeyPairSpec(algorithmName, dSAPublicKeySpec, dSAPrivateKeySpec);
    }

    private DSAPublicKeySpec parseKeyData(byte[] byArray) throws IOException {
        SshDataReader sshDataReader = new SshDataReader(new ByteArrayInputStream(byArray));
        String string = sshDataReader.readString();
        // If the leading type string does not match, the assertion fails before any integer is
        // read.
        Assert.isTrue(keyType.equalsIgnoreCase(string), strings);
        // The integers are read in the order p, q, g, y. DSAPublicKeySpec takes y first, so the
        // fourth value comes first in the constructor call.
        BigInteger bigInteger = sshDataReader.readBigInteger();
        BigInteger bigInteger2 = sshDataReader.readBigInteger();
        BigInteger bigInteger3 = sshDataReader.readBigInteger();
        BigInteger bigInteger4 = sshDataReader.readBigInteger();
        return new DSAPublicKeySpec(bigInteger4, bigInteger, bigInteger2, bigInteger3);
    }

    private DSAPrivateKeySpec parsePrivateKey(byte[] byArray, DSAPublicKeySpec dSAPublicKeySpec) throws IOException {
        SshDataReader sshDataReader = new SshDataReader(new ByteArrayInputStream(byArray));
        String string = sshDataReader.readString();
        Assert.isTrue(keyType.equalsIgnoreCase(string), strings);
        // The first three integers in the private blob are read and thrown away, only to move the
        // reader on to the fourth.
        sshDataReader.readBigInteger();
        sshDataReader.readBigInteger();
        sshDataReader.readBigInteger();
        BigInteger bigInteger = sshDataReader.readBigInteger();
        // x is joined with the domain parameters of the public spec to make the private spec.
        return new DSAPrivateKeySpec(bigInteger, dSAPublicKeySpec.getP(), dSAPublicKeySpec.getQ(), dSAPublicKeySpec.getG());
    }

    static {
        // Runs once when the class loads, so all three constants are set before any instance
        // method uses them.
        strings = decryptString(toXorChars(""));
        algorithmName = decryptString(toXorChars(""));
        keyType = decryptString(toXorChars(""));
    }

    /**
     * Only an input one char long is changed, by XOR with 95; any other length is returned as its
     * chars.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 95);
        }
        return cArray;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] cArray) {
        // Writes into the array that is passed in and then interns the new String.
        int n = 0;
        int n2 = cArray.length;
        while (n2 > n) {
            cArray[n] = (char) (cArray[n] ^ (n % 5 != 0 ? (n % 5 != 1 ? (n % 5 != 2 ? (n % 5 != 3 ? 95 : 104) : 81) : 94) : 117));
            ++n;
        }
        return new String(cArray).intern();
    }
}
