/*
 * Holds a byte payload as a timed request tied to a ServiceContext, with the timeout handed to
 * AbstractTimeoutRequest. The String constructor turns text into bytes with StringTools.encode and
 * takes the timeout from AbstractTimeoutRequest.timeoutFor. getText decodes with the same
 * strings[0] argument, so text goes through data and back. accept passes the event to an
 * EncodedDataListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EncodedData extends AbstractTimeoutRequest {
    private final byte[] data;
    private static final String[] strings = new String[]{
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    public EncodedData(ServiceContext serviceContext, long l, byte[] byArray) {
        super(serviceContext, l);
        // A null array is rejected. The array is stored without a copy, so getData returns that
        // same array, and later changes made by the caller show here.
        Assert.notNull(byArray);
        this.data = byArray;
    }

    public EncodedData(ServiceContext serviceContext, String string) {
        this(serviceContext, AbstractTimeoutRequest.timeoutFor(serviceContext), StringTools.encode(string, strings[0]));
    }

    public byte[] getData() {
        return this.data;
    }

    public String getText() {
        return StringTools.decode(this.data, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // timeout is the value given to the superclass. The text part is decoded again on every
        // call.
        return strings[2] + this.timeout + strings[3] + this.getText();
    }

    /**
     * The cast throws ClassCastException if the handler is not an EncodedDataListener.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((EncodedDataListener)eventHandler).handle(this);
    }

    /**
     * Changes the input only when it is one char long, by XOR with 126.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 126);
        }
        return cArray;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] cArray) {
        // Rewrites the given array in place and then interns the result.
        int n = 0;
        int n2 = cArray.length;
        while (n2 > n) {
            cArray[n] = (char) (cArray[n] ^ (n % 5 != 0 ? (n % 5 != 1 ? (n % 5 != 2 ? (n % 5 != 3 ? 126 : 114) : 92) : 116) : 60));
            ++n;
        }
        return new String(cArray).intern();
    }
}
