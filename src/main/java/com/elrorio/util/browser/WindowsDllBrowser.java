/*
 * Like the other property-checked browsers, but the array roles differ: entry 2 is the browse
 * pattern, entry 1 is the property key and entry 0 is the prefix it must start with.
 */
package com.elrorio.util.browser;

/**
 * Windows DLL browser.
 */
public class WindowsDllBrowser extends CommonBrowser {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public WindowsDllBrowser() {
        // The blank verification command is never used, because isAvailable is overridden without
        // calling super.
        super(" ", strings[2]);
    }

    @Override
    public boolean isAvailable() {
        // The argument order differs from the Windows command browser, so edits to the array must
        // keep entry 1 as the property key.
        return System.getProperty(strings[1]).startsWith(strings[0]);
    }

    // Turns an encoded literal into characters for decode(char[]).
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) ((int) cs[0] ^ 'U');
        }
        return cs;
    }

    // Decodes an encoded literal with a rotating XOR key.
    private static String decode(char[] cs) {
        // Keys cycle 19, 2, 107, 43, 85; single-character literals also get 85 from toChars.
        for (int i = 0, count = cs.length; i < count; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 19;
                    break;
                }
                case 1: {
                    c = 2;
                    break;
                }
                case 2: {
                    c = 107;
                    break;
                }
                case 3: {
                    c = 43;
                    break;
                }
                default: {
                    c = 85;
                    break;
                }
            }
            cs[i] = (char) (((int) cs[i]) ^ c);
        }
        return new String(cs).intern();
    }
}
