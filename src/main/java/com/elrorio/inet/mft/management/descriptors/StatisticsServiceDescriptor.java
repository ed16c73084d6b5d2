/*
 * Stateless service descriptor whose one behaviour is a fixed toString text, computed once at
 * class load. It keeps Object's equals, so instances are equal only to themselves.
 */
package com.elrorio.inet.mft.management.descriptors;

public class StatisticsServiceDescriptor implements ServiceDescriptor {

    private static final String description = decode(prepare(""));

    @Override
    public String toString() {
        // Every call returns the same interned instance.
        return description;
    }

    // First step of reversing the XOR obfuscation of stored strings.
    private static char[] prepare(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) {
            // Only a one-character input gets this extra XOR.
            data[0] ^= 0x44;
        }
        return data;
    }

    // XORs each character with a key cycling over five values.
    private static String decode(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            // The key repeats every five positions.
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 68;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
