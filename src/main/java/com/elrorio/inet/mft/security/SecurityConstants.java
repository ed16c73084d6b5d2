/*
 * Holds one public constant, DEFAULT_VALUE, built at class initialisation by passing a literal
 * through xorChars and then xorToString.
 */
package com.elrorio.inet.mft.security;

public class SecurityConstants {

    public static final String DEFAULT_VALUE = xorToString(xorChars(""));

    /**
     * The private constructor leaves static access as the only use of the class.
     */
    private SecurityConstants() {
    }

    // Decodes a string constant
    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // A one-character input is XORed here with 127, the key that xorToString also applies at
        // index 4.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 127);
        return chars;
    }

    private static String xorToString(char[] chars) {
        char[] result = chars;
        int length = chars.length;

        // Keys repeat every five characters; for example, index 6 gives 6 % 5 = 1 and key 103.
        for (int index = 0; length > index; ++index) {
            char current = result[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 127;
            }

            result[index] = (char) (current ^ key);
        }

        return (new String(result)).intern();
    }
}
