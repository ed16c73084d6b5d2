/*
 * A request tied to a ServiceContext that carries one string value, checked by
 * Assert.isValidString when it is built. Its name is strings[0], and its parameter text is
 * strings[1] followed by the value. accept sends it to a StringParamListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParamEvent2 extends BaseRequest {
    private final String value;
    private static final String[] strings = new String[]{
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    public StringParamEvent2(ServiceContext serviceContext, String string) {
        super(serviceContext);
        // An invalid string fails the assertion, so no instance exists without a value that passed
        // the check.
        Assert.isValidString(string);
        this.value = string;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // strings[1] acts as the label placed before the raw value.
        return strings[1] + this.value;
    }

    /**
     * A handler that is not a StringParamListener makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((StringParamListener) eventHandler).handle(this);
    }

    /**
     * Only a one-char input is changed, by XOR with 87.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 87);
        }
        return cArray;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] cArray) {
        // Overwrites the array in place and interns the result.
        int n = 0;
        int n2 = cArray.length;
        while (n2 > n) {
            cArray[n] = (char) (cArray[n] ^ (n % 5 != 0 ? (n % 5 != 1 ? (n % 5 != 2 ? (n % 5 != 3 ? 87 : 111) : 29) : 91) : 72));
            ++n;
        }
        return new String(cArray).intern();
    }
}
