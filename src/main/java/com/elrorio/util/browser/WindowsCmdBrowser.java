/*
 * Command-line browser chosen by a system property prefix (array entries 1 and 2). display runs
 * browse pattern entry 0 through CommonBrowser.display, which substitutes the URL with
 * MessageFormat.
 */
package com.elrorio.util.browser;

/**
 * Windows command browser.
 */
public class WindowsCmdBrowser extends CommonBrowser {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public WindowsCmdBrowser() {
        // The blank verification command is never run, because the isAvailable below does not call
        // super.
        super(" ", strings[0]);
    }

    @Override
    public boolean isAvailable() {
        // Only a property is read, so create moves past this entry without starting a process when
        // the prefix differs.
        return System.getProperty(strings[1]).startsWith(strings[2]);
    }

    // Turns an encoded literal into characters for decode(char[]).
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) ((int) cs[0] ^ 'K');
        }
        return cs;
    }

    // Decodes an encoded literal with a rotating XOR key.
    private static String decode(char[] cs) {
        // Keys by index mod 5 are 42, 47, 117, 79, 75; for example, index 9 gets 75.
        for (int i = 0, count = cs.length; i < count; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 42;
                    break;
                }
                case 1: {
                    c = 47;
                    break;
                }
                case 2: {
                    c = 117;
                    break;
                }
                case 3: {
                    c = 79;
                    break;
                }
                default: {
                    c = 75;
                    break;
                }
            }
            cs[i] = (char) (((int) cs[i]) ^ c);
        }
        return new String(cs).intern();
    }
}
