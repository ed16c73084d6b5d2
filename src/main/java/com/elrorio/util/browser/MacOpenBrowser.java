/*
 * CommonBrowser with a fixed verification command (array entry 3) and browse pattern (entry 2).
 * CommonBrowser.display formats that pattern with the URL through MessageFormat and runs it. The
 * browser is offered only when a system property starts with a prefix.
 */
package com.elrorio.util.browser;

/**
 * Mac command browser
 */
public class MacOpenBrowser extends CommonBrowser {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public MacOpenBrowser() {
        super(strings[3], strings[2]);
    }

    @Override
    public boolean isAvailable() {
        // The property test runs first and && short-circuits, so on other platforms the
        // verification command is never started.
        return System.getProperty(strings[0]).startsWith(strings[1]) && super.isAvailable();
    }

    // Turns an encoded literal into characters for decode(char[]).
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) ((int) cs[0] ^ '\016');
        }
        return cs;
    }

    // Decodes an encoded literal with a rotating XOR key.
    private static String decode(char[] cs) {
        // For example, index 3 gets key 34, and index 8 does too, since 8 % 5 = 3.
        for (int i = 0, count = cs.length; i < count; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 127;
                    break;
                }
                case 1: {
                    c = 13;
                    break;
                }
                case 2: {
                    c = 70;
                    break;
                }
                case 3: {
                    c = 34;
                    break;
                }
                default: {
                    c = 14;
                    break;
                }
            }
            cs[i] = (char) (((int) cs[i]) ^ c);
        }
        return new String(cs).intern();
    }
}
