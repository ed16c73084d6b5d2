/*
 * Opens URLs by calling a static method, named in the private array, on a class loaded by name,
 * and passes the URL as a string. isAvailable first requires a system property to start with a
 * given prefix, then requires that class to load. display does not call isAvailable and loads the
 * class again on every call.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

/**
 * A Mac browser which displays <code>URL</code> through a reflectively loaded class.
 */
public class MacMRJFileUtilsBrowser implements Browser {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public boolean isAvailable() {
        if (!System.getProperty(strings[1]).startsWith(strings[2])) {
            return false;
        }
        try {
            // Only loadability is checked here; whether the method exists is discovered in
            // display.
            Class.forName(strings[0]);
        } catch (Exception ignore) {
            return false;
        }
        return true;
    }

    public void display(URL url) throws Browser$BrowserException {
        try {
            // The explicit parameter-type array selects a method taking one String. Any failure,
            // including a missing method, is wrapped in Browser$BrowserException.
            MethodInvoker.invoke(Class.forName(strings[0]), strings[3], new Class[]{String.class},
                    new Object[]{url.toString()});
        } catch (Exception e) {
            throw new Browser$BrowserException(e);
        }
    }

    // Turns an encoded literal into characters for decode(char[]).
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) ((int) cs[0] ^ 'b');
        }
        return cs;
    }

    // Decodes an encoded literal with a rotating XOR key.
    private static String decode(char[] cs) {
        // Keys cycle 86, 94, 26, 42, 98 by index mod 5, so index 5 reuses 86.
        for (int i = 0, count = cs.length; i < count; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 86;
                    break;
                }
                case 1: {
                    c = 94;
                    break;
                }
                case 2: {
                    c = 26;
                    break;
                }
                case 3: {
                    c = 42;
                    break;
                }
                default: {
                    c = 98;
                    break;
                }
            }
            cs[i] = (char) (((int) cs[i]) ^ c);
        }
        return new String(cs).intern();
    }
}
