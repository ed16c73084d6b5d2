/*
 * Wraps a ResourceDescriptorTask, built from the context, a string and a descriptor, in a
 * ManagedTask whose label is the text looked up for a fixed resource key. It also offers a call
 * that starts the task and then reports its failure to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ResourceDescriptorTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

final class DescriptorTask extends ManagedTask {

    private static final String startingMessageKey;

    public DescriptorTask(EventContext context, String s, ResourceDescriptor descriptor) {
        // The label is resolved from the static key at construction time, which works because the
        // static block runs before any instance is created.
        super(context, new StringResource(context, startingMessageKey).toString(),
                new ResourceDescriptorTask(context, s, descriptor));
    }

    /**
     * assertSuccess is called right after start, so whatever failure it reports reaches the caller
     * as a thrown Throwable.
     */
    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    static {
        startingMessageKey = decodeString(prepareChars(""));
    }

    /**
     * Only a one-character input has that character flipped with 0x2c; empty or longer inputs are
     * returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x2c;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] cs) {
        // The array is rewritten in place, each character XORed with the key picked by its index
        // modulo 5, so index 7 takes the case-2 key. Interning makes equal results share one
        // String instance.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 44;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
