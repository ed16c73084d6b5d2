/*
 * A request tied to a ServiceContext that has no parameters of its own. Its name is a class
 * constant, getParametersString returns "", and accept sends it to the handleEvent method of a
 * SimpleEventListener.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class SimpleEvent extends BaseRequest {
    /**
     * Set once at class load from the helper methods below, and returned by every getName call.
     */
    private static final String name = decryptString(toXorChars(""));

    public SimpleEvent(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The cast throws ClassCastException if the handler is of any other type.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((SimpleEventListener) eventHandler).handleEvent(this);
    }

    /**
     * Changes a one-char input by XOR with 85 and returns any other input as its plain chars.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 85);
        }
        return cArray;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] cArray) {
        // Writes into the given array and then interns the String.
        int n = 0;
        int n2 = cArray.length;
        while (n2 > n) {
            cArray[n] = (char) (cArray[n] ^ (n % 5 != 0 ? (n % 5 != 1 ? (n % 5 != 2 ? (n % 5 != 3 ? 85 : 66) : 63) : 92) : 106));
            ++n;
        }
        return new String(cArray).intern();
    }
}
