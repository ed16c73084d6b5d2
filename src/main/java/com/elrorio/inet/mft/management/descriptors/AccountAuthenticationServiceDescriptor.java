/*
 * An authentication descriptor with no settings of its own. Its only behavior is toString, which
 * returns a display name that is built once, at class load, by passing a constant through prepare
 * and then decode.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    private static final String displayName = decode(prepare(""));

    @Override
    public String toString() {
        return displayName;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its single char XORed with 0x52 here. Empty or longer
        // input goes to decode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Reverses the XOR masking of an encoded constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every 5 positions: indexes 0, 5, 10… use 24, indexes 1, 6… use 121,
            // and so on. A one-char input is therefore XORed with 0x52 here and then with 24.
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal results share the pooled String instance.
        return new String(chars).intern();
    }
}
