/*
 * Holds twelve public string constants, each produced at class initialization by passing a literal
 * through decodeChars and then decodeString. Three come from field initializers and nine from the
 * static block.
 */
package com.elrorio.inet.mft.management.client.gui;

public class Constants {

    public static final String CONST_A;
    public static final String CONST_B;
    public static final String CONST_C = decodeString(decodeChars(""));
    public static final String CONST_D;
    public static final String CONST_E = decodeString(decodeChars(""));
    public static final String CONST_F;
    public static final String CONST_G;
    public static final String CONST_H;
    public static final String CONST_I = decodeString(decodeChars(""));
    public static final String CONST_J;
    public static final String CONST_K;
    public static final String CONST_L;

    static {
        // The assignments in this block can be reordered, because each value depends only on its
        // own literal.
        CONST_D = decodeString(decodeChars(""));
        CONST_G = decodeString(decodeChars(""));
        CONST_F = decodeString(decodeChars(""));
        CONST_B = decodeString(decodeChars(""));
        CONST_J = decodeString(decodeChars(""));
        CONST_A = decodeString(decodeChars(""));
        CONST_H = decodeString(decodeChars(""));
        CONST_L = decodeString(decodeChars(""));
        CONST_K = decodeString(decodeChars(""));
    }

    /**
     * Private so the class serves only its static fields.
     */
    private Constants() {
    }

    /**
     * Only a one-character input is altered, by XOR with a single mask; longer or empty inputs
     * come back as their plain characters.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 65;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0: c ^= 111; break;
                case 1: c ^= 106; break;
                case 2: c ^= 126; break;
                case 3: c ^= 49; break;
                default: c ^= 65;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

}
