/*
 * Turns a decrypted key blob into a DSA key-pair description. decodeKeyData reads the payload as a
 * run of tagged fields. It skips each one-byte tag, the outer length and a leading integer, then
 * takes p, q, g, the public value y and the private value x in that fixed order. It builds
 * matching public and private specs from these values. getKeyType reports the algorithm name held
 * in a static string.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyLoader extends AbstractKeyLoader {

    private static final String algorithmName;

    @Override
    protected String getKeyType() {
        return algorithmName;
    }

    @Override
    protected KeyPairSpec decodeKeyData(EncryptedValue keyData) throws IOException {
        int flag = AbstractKeyLoader.singlePass;
        MessageReader reader = new MessageReader(new ByteArrayInputStream(keyData.getPayload()));

        // Each readUnsignedByte consumes the tag byte in front of a field, and the tag values are
        // not checked.
        reader.readUnsignedByte();
        reader.readLength();

        // This first integer is read only to move the reader forward, and its value is thrown
        // away.
        reader.readUnsignedByte();
        reader.readBigInteger();

        reader.readUnsignedByte();
        // The order of reads is fixed: reading one field more or fewer would shift every later
        // value into the wrong parameter.
        BigInteger p = reader.readBigInteger();

        reader.readUnsignedByte();
        BigInteger q = reader.readBigInteger();

        reader.readUnsignedByte();
        BigInteger g = reader.readBigInteger();

        reader.readUnsignedByte();
        BigInteger y = reader.readBigInteger();

        reader.readUnsignedByte();
        BigInteger x = reader.readBigInteger();

        // Both specs share p, q and g. y goes only into the public spec and x only into the
        // private spec.
        KeyPairSpec result = new KeyPairSpec(algorithmName,
                new DSAPublicKeySpec(y, p, q, g),
                new DSAPrivateKeySpec(x, p, q, g));

        if (flag != 0) {
            int i = AbstractEvent.dispatchDepth;
            i += 1;
            AbstractEvent.dispatchDepth = i;
        }

        return result;
    }

    static {
        algorithmName = xorDecode(toXorChars(""));
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        char[] decoded = chars;
        for (int counter = 0, count = decoded.length; counter < count; counter++) {
            int key;
            switch (counter % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 92;
                    break;
            }
            decoded[counter] ^= key;
        }

        return new String(decoded).intern();
    }
}
