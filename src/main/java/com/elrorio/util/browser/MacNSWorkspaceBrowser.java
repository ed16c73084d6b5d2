/*
 * Opens URLs through a workspace class loaded by reflection: a static call named in the private
 * array returns an instance, and a method on it that takes one URL displays the page. isAvailable
 * checks a system property prefix and that the class can be loaded. loadNSWorkspaceClass, shared
 * by both methods, tries the default loader first and then falls back to a file path.
 */
package com.elrorio.util.browser;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.MethodInvoker;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A Mac browser which displays <code>URL</code> through a reflectively loaded workspace class.
 */
public class MacNSWorkspaceBrowser implements Browser {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };
    public boolean isAvailable() {
        if (!System.getProperty(strings[4]).startsWith(strings[5])) {
            return false;
        }
        try {
            // The returned Class is discarded; a load failure from either loader lands in the
            // catch and is reported as unavailable.
            loadNSWorkspaceClass();
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    public void display(URL url) throws Browser$BrowserException {
        boolean b = CommonBrowser.debugMode;
        try {
            Class nsWorkspaceClass = loadNSWorkspaceClass();
            Object nsWorkspaceObject = MethodInvoker.invoke(nsWorkspaceClass, strings[3]);
            // Failures from loading, the instance call or the display call are all wrapped in
            // Browser$BrowserException.
            MethodInvoker.invoke(nsWorkspaceObject, strings[2], new Class[]{URL.class}, new Object[]{url});
        } catch (Exception e) {
            throw new Browser$BrowserException(e);
        }
        if (AbstractEvent.dispatchDepth != 0) {
            CommonBrowser.debugMode = !b;
        }
    }

    private Class<?> loadNSWorkspaceClass() throws Exception {
        try {
            return Class.forName(strings[1]);
        } catch (Exception e) {
            // The fallback builds a new URLClassLoader over the file path in entry 0 on every call
            // and loads and initializes the class through it. If that also fails, its exception
            // propagates instead of the first one.
            URL[] urls = new URL[]{new File(strings[0]).toURI().toURL()};
            ClassLoader classLoader = new URLClassLoader(urls);
            return Class.forName(strings[1], true, classLoader);
        }
    }

    // Turns an encoded literal into characters for decode(char[]).
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) ((int) cs[0] ^ '%');
        }
        return cs;
    }

    // Decodes an encoded literal with a rotating XOR key.
    private static String decode(char[] cs) {
        // The key for index i is item i mod 5 of 60, 24, 23, 122, 37.
        for (int i = 0, count = cs.length; i < count; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 60;
                    break;
                }
                case 1: {
                    c = 24;
                    break;
                }
                case 2: {
                    c = 23;
                    break;
                }
                case 3: {
                    c = 122;
                    break;
                }
                default: {
                    c = 37;
                    break;
                }
            }
            cs[i] = (char) (((int) cs[i]) ^ c);
        }
        return new String(cs).intern();
    }
}
