/*
 * Wraps a ConnectCommand built from the given character set and locale in a ManagedTask whose
 * title comes from a string resource; runAndWait starts it and then checks its outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ConnectCommand;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectTask extends ManagedTask
{

    private static final String TITLE_KEY = decodeString(prepareChars(""));

    public ConnectTask(EventContext context, String characterset, String locale)
    {
        super(
            context, new StringResource(context, TITLE_KEY).toString(),
            new ConnectCommand(context, characterset, locale)
        );
    }

    /**
     * Starts the task, then calls assertSuccess, which is where any failure reaches the caller as
     * a thrown Throwable.
     */
    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 21;
        }
        return chars;
    }

    /**
     * XORs each character with one of five fixed masks picked by index modulo 5, so index 7 uses
     * the case-2 mask; the result is interned.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0: c ^= 23; break;
                case 1: c ^= 54; break;
                case 2: c ^= 108; break;
                case 3: c ^= 34; break;
                default: c ^= 21;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

}
