/*
 * A request tied to a ServiceContext that carries one string value, checked by
 * Assert.isValidString. Its name comes from strings[1], and its parameter text is strings[0]
 * followed by the value. accept sends it to the handleEvent method of a ValueEventListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueEvent extends BaseRequest {
    private final String value;
    private static final String[] strings = new String[]{
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    public ValueEvent(ServiceContext serviceContext, String string) {
        super(serviceContext);
        // The value must pass Assert.isValidString, or construction fails before the field is set.
        Assert.isValidString(string);
        this.value = string;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // strings[0] is the label put in front of the stored value.
        return strings[0] + this.value;
    }

    /**
     * The cast throws ClassCastException if the handler is not a ValueEventListener.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ValueEventListener)eventHandler).handleEvent(this);
    }

    /**
     * Only a one-char input is changed, by XOR with 13.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 13);
        }
        return cArray;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] cArray) {
        // Rewrites the given array and then interns the result.
        int n = 0;
        int n2 = cArray.length;
        while (n2 > n) {
            cArray[n] = (char) (cArray[n] ^ (n % 5 != 0 ? (n % 5 != 1 ? (n % 5 != 2 ? (n % 5 != 3 ? 13 : 76) : 46) : 88) : 1));
            ++n;
        }
        return new String(cArray).intern();
    }
}
