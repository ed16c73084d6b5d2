/*
 * A ManagedTask that writes a profile's IP access rules through a Database operation; its title
 * comes from a string resource. execute starts the task and then calls assertSuccess, which is
 * where a failed run surfaces as an exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.Database;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class IpRulesDatabaseTask extends ManagedTask {

    /**
     * Resource key for the task title, computed once when the class loads.
     */
    private static final String titleKey = decodeString(prepareChars(""));

    public IpRulesDatabaseTask(EventContext context, String profileName, IPAccessRule[] rules) {
        super(context, new StringResource(context, titleKey).toString(), new Database(context, profileName, rules));
    }

    public void execute() throws Throwable {
        // start must come before assertSuccess, which checks the outcome of the run.
        start();
        assertSuccess();
    }

    /**
     * Changes only a one-char input, by XOR with a fixed constant.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 25);
        }
        return chars;
    }

    /**
     * XORs each char with one of five cycling keys chosen by index mod 5, then interns the result.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, n; i < (n = a.length); ++i) {
            a[i] = (char) (a[i] ^ ((char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 25 : 125) : 74) : 71) : 65)));
        }
        return new String(a).intern();
    }
}
