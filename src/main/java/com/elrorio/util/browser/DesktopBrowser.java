/*
 * Displays URLs through a desktop facility reached only by reflection. isAvailable loads a class
 * named in the private array, asks it through a static call whether it is supported, fetches an
 * instance and checks that an enum action constant is supported. display repeats the class load
 * and instance fetch, then passes the URL as a URI.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

/**
 * A browser which uses the system desktop to display <code>URL</code>.
 */
public class DesktopBrowser implements Browser {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public boolean isAvailable() {
            try {
                Class desktopClassRef = Class.forName(strings[2]);
                Boolean isDesktopSupported = (Boolean) MethodInvoker.invoke(desktopClassRef, strings[4]);
                // Unboxing throws on a null result, and the catch below turns that into false.
                if (!isDesktopSupported) {
                    return false;
                }
                Object desktopObject = MethodInvoker.invoke(desktopClassRef, strings[1]);
                Class actionClassRef = Class.forName(strings[3]);
                // Enum.valueOf throws if the constant name is not in that enum, which is also
                // reported as unavailable.
                return (Boolean) MethodInvoker.invoke(desktopObject, strings[5],
                        Enum.valueOf(actionClassRef, strings[6]));
            } catch (Exception ignore) {
                return false;
            }
    }

    public void display(URL url) throws Browser$BrowserException {
        try {
            Class desktopClassRef = Class.forName(strings[2]);
            Object desktopObject = MethodInvoker.invoke(desktopClassRef, strings[1]);
            // url.toURI() throws URISyntaxException for a URL that is not a valid URI; that
            // exception, like any reflective failure, is wrapped in Browser$BrowserException.
            MethodInvoker.invoke(desktopObject, strings[0], url.toURI());
        } catch (Exception e) {
            throw new Browser$BrowserException(e);
        }
    }

    // Turns an encoded literal into characters for decode(char[]).
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) ((int) cs[0] ^ 'k');
        }
        return cs;
    }

    // Decodes an encoded literal with a rotating XOR key.
    private static String decode(char[] cs) {
        // Keys cycle 5, 105, 91, 17, 107 by index mod 5, so index 4 takes the default key 107. A
        // one-character literal also gets 107 from toChars.
        for (int i = 0, count = cs.length; i < count; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 5;
                    break;
                }
                case 1: {
                    c = 105;
                    break;
                }
                case 2: {
                    c = 91;
                    break;
                }
                case 3: {
                    c = 17;
                    break;
                }
                default: {
                    c = 107;
                    break;
                }
            }
            cs[i] = (char) (((int) cs[i]) ^ c);
        }
        return new String(cs).intern();
    }

}
