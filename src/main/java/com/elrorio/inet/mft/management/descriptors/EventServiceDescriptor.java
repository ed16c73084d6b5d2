/*
 * Holds the Trigger array for an event service and hands it out by reference, returning a new
 * empty array when none has been set. toString returns a fixed string decoded once at class load
 * with a five-key XOR.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;

public class EventServiceDescriptor implements ServiceDescriptor {
    public EventServiceDescriptor(Trigger[] aTriggers) {
        setTriggers(aTriggers);
    }

    public EventServiceDescriptor() {
    }

    public EventServiceDescriptor(EventServiceDescriptor other) {
        // Clones the array and passes it through setTriggers, so the copy gets its own array but
        // shares the Trigger objects and passes through the same null assertion.
        this((Trigger[]) other.triggers.clone());
    }

    public Trigger[] getTriggers() {
        return triggers != null ? triggers : new Trigger[0];
    }

    public void setTriggers(Trigger[] aTriggers) {
        Assert.notNull(aTriggers);
        triggers = aTriggers;
    }

    @Override
    public String toString() {
        return text;
    }

    private Trigger[] triggers;

    private static final String text = decodeString(toXorChars(""));

    private static char[] toXorChars(String plain) {
        char[] xor = plain.toCharArray();
        if (xor.length == 1) {
            xor[0] ^= 0x78;
        }

        return xor;
    }

    private static String decodeString(char[] xor) {
        int xorLen = xor.length;
        for (int i = 0; i < xorLen; i++) {
            int pos = i % 5;
            int key =
                (0 == pos) ? 0x6b :
                (1 == pos) ? 0x70 :
                (2 == pos) ? 0x11 :
                (3 == pos) ? 0x7a : 0x78;
            xor[i] ^= key;
        }

        return new String(xor).intern();
    }
}
