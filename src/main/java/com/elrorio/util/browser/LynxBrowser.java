/*
 * CommonBrowser variant with fixed commands from its private array: entry 0 is the verification
 * command and entry 1 is the browse pattern. It counts as available only when both the inherited
 * verification command and a second command, entry 2, exit with status 0.
 */
package com.elrorio.util.browser;

/**
 * Lynx browser.
 */
public class LynxBrowser extends CommonBrowser {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public LynxBrowser() {
        super(strings[0], strings[1]);
    }

    @Override
    public boolean isAvailable() {
        try {
            // && short-circuits, so the second command runs only after the first succeeds. waitFor
            // blocks until the process exits, and an exec failure is caught below and reported as
            // unavailable.
            return super.isAvailable() && Runtime.getRuntime().exec(strings[2]).waitFor() == 0;
        } catch (Exception ignore) {
            return false;
        }
    }

    // Turns an encoded literal into characters for decode(char[]).
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) ((int) cs[0] ^ 'z');
        }
        return cs;
    }

    // Decodes an encoded literal with a rotating XOR key.
    private static String decode(char[] cs) {
        // Keys cycle 117, 59, 71, 93, 122; single-character literals also get 122 from toChars.
        for (int i = 0, count = cs.length; i < count; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 117;
                    break;
                }

                case 1: {
                    c = 59;
                    break;
                }
                case 2: {
                    c = 71;
                    break;
                }
                case 3: {
                    c = 93;
                    break;
                }
                default: {
                    c = 122;
                    break;
                }
            }
            cs[i] = (char) (((int) cs[i]) ^ c);
        }
        return new String(cs).intern();
    }
}
