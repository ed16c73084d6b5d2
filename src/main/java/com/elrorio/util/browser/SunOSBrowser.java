/*
 * Browser chosen only by a system property prefix (array entries 1 and 2). Its browse pattern,
 * entry 0, is run through CommonBrowser.display with the URL substituted.
 */
package com.elrorio.util.browser;

/**
 * SunOS browser.
 */
public class SunOSBrowser extends CommonBrowser {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    public SunOSBrowser() {
        // The blank verification command is never executed, because the isAvailable below
        // overrides the inherited check without calling super.
        super(" ", strings[0]);
    }

    @Override
    public boolean isAvailable() {
        // Probing starts no process, so the answer depends only on the property.
        return System.getProperty(strings[1]).startsWith(strings[2]);
    }

    // Turns an encoded literal into characters for decode(char[]).
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) ((int) cs[0] ^ ';');
        }
        return cs;
    }

    // Decodes an encoded literal with a rotating XOR key.
    private static String decode(char[] cs) {
        // Keys cycle 46, 22, 124, 117, 59; a one-character literal also gets 59 from toChars.
        for (int i = 0, count = cs.length; i < count; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 46;
                    break;
                }
                case 1: {
                    c = 22;
                    break;
                }
                case 2: {
                    c = 124;
                    break;
                }
                case 3: {
                    c = 117;
                    break;
                }
                default: {
                    c = 59;
                    break;
                }
            }
            cs[i] = (char) (((int) cs[i]) ^ c);
        }
        return new String(cs).intern();
    }
}
