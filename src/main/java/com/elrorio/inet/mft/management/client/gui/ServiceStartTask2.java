/*
 * Sends a ServiceStartRequest as a ManagedTask labelled from a string resource. runAndCheck starts
 * the task and then runs the success check, letting any Throwable reach the caller. The resource
 * key is decoded once per class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceStartRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask2
extends ManagedTask {
    /**
     * Shared by all instances and decoded when the class initialises.
     */
    private static final String nameKey = ServiceStartTask2.xorDecode(ServiceStartTask2.toXorChars(""));

    public ServiceStartTask2(EventContext context) {
        super(context, new StringResource(context, nameKey).toString(), new ServiceStartRequest(context));
    }

    public void runAndCheck() throws Throwable {
        // start comes before assertSuccess so the check applies to the run just started.
        this.start();
        this.assertSuccess();
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // A one-character source gets 18 here and 71 at position 0 in xorDecode, a net XOR of 85.
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 18);
        }
        return chars;
    }

    // Reverses the per-position XOR masking of string constants
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int mask;
            // Index 9 gives 9 % 5 = 4, which falls to the default mask 18.
            switch (i % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            length = chars.length;
            ++i;
        }
        return new String(chars).intern();
    }
}
