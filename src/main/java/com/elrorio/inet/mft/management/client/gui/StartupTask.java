/*
 * A ManagedTask run for a MainWindow that executes the DefaultTaskSource operation, checks that it
 * succeeded, and then loads the domains into the window. As a Runnable, run calls execute and
 * turns any Throwable into an ErrorEvent, so nothing escapes to the calling thread.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DefaultTaskSource;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

final class StartupTask extends ManagedTask implements Runnable {

    private static final String titleKey = decodeString(prepareChars(""));

    private final MainWindow window;

    public StartupTask(MainWindow window) {
        super(window.getEventContext(), new StringResource(window.getEventContext(), titleKey).toString(),
                new DefaultTaskSource(window.getEventContext()));
        this.window = window;
    }

    /**
     * Domains are loaded only when assertSuccess has not thrown.
     */
    public void execute() throws Throwable {
        start();
        assertSuccess();
        RefreshDomainsAction.loadDomains(window);
    }

    public void run() {
        try {
            execute();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Changes only a one-char input, by XOR with a fixed constant.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 9);
        }
        return chars;
    }

    /**
     * XORs each char with one of five cycling keys chosen by index mod 5, then interns the result.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, n; i < (n = a.length); ++i) {
            a[i] = (char) (a[i] ^ ((char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 9 : 98) : 92) : 42) : 52)));
        }
        return new String(a).intern();
    }
}
