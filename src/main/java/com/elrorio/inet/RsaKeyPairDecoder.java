/*
 * Builds an RSA KeyPairSpec from the payload of an EncryptedValue by reading tagged values in a
 * fixed order. The order is a header tag and length, one integer that is read past, then the
 * modulus, the public exponent and the private exponent. The public and private specs share the
 * modulus, and any bytes after the private exponent are left unread. getKeyType and the
 * KeyPairSpec both use the one algorithm name decoded at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyPairDecoder extends AbstractKeyLoader  {
    private static final String algorithmName = decode(toChars(""));

    protected String getKeyType() {
        return algorithmName;
    }

    protected KeyPairSpec decodeKeyData(EncryptedValue prv) throws IOException {
        int counter = AbstractKeyLoader.singlePass;
        MessageReader reader = new MessageReader(new ByteArrayInputStream(prv.getPayload()));

        // Each value is preceded by a tag byte; the first integer is skipped.
        reader.readUnsignedByte();
        // The header length is read only to move past it; its value is not compared with the
        // payload size.
        reader.readLength();

        reader.readUnsignedByte();
        reader.readBigInteger();

        reader.readUnsignedByte();
        // Each tag byte before an integer is read and discarded, so position alone decides which
        // integer is which; reordering these reads would swap the key parts.
        BigInteger modulus = reader.readBigInteger();

        reader.readUnsignedByte();
        BigInteger publicExponent = reader.readBigInteger();

        reader.readUnsignedByte();
        BigInteger privateExponent = reader.readBigInteger();

        // Both specs take the same modulus object.
        KeyPairSpec keyPair = new KeyPairSpec(algorithmName, new RSAPublicKeySpec(modulus, publicExponent),
                new RSAPrivateKeySpec(modulus, privateExponent));
        if (AbstractEvent.flag != 0) {
            counter++;
            AbstractKeyLoader.singlePass = counter;
        }
        return keyPair;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character array is XORed with 42 here and then with 28 in decode.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 42);
        return chars;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        // The masks repeat every five characters: 28, 114, 123, 24, 42.
        for (int i = 0, j = chars.length; i < j; i++) {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
