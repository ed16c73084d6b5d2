/*
 * Represents a request event that carries a non-null target string. Its name and parameter text
 * come from the strings array, and accept dispatches only to a StringEventListener. The static
 * block sets the two public labels and the private strings when the class is loaded, so they are
 * ready before any instance exists.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringEvent extends BaseRequest {
    public static final String PRIMARY_LABEL;
    public static final String SECONDARY_LABEL;
    private final String target;
    private static final String[] strings;

    public StringEvent(ServiceContext context, String target) {
        super(context);

        Assert.notNull(target);
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The parameter text is the label strings[0] followed by the target exactly as given.
        return strings[0] + target;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StringEventListener) handler).handle(this);
    }

    private static char[] stringToChars(String text) {
        char[] arr = text.toCharArray();
        if( arr.length == 1 ) {
            arr[0] = (char)(arr[0]^49);
        }
        return arr;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index mod 5, and the result is
     * interned.
     */
    private static String decodeString(char[] arr) {
        for(int i=0, len=arr.length; i<len; i++) {
            int c = arr[i];
            switch(i%5) {
                case 0 : c ^= 91; break; 
                case 1 : c ^= 28; break; 
                case 2 : c ^= 62; break; 
                case 3 : c ^= 117; break; 
                default : c ^= 49;
            }
            arr[i] = (char)c;
        }
        return new String(arr).intern();
    }

    static {
        // SECONDARY_LABEL is assigned before PRIMARY_LABEL; the two are independent of each other
        // and of strings.
        SECONDARY_LABEL = decodeString(stringToChars(""));
        PRIMARY_LABEL = decodeString(stringToChars(""));
        String[] arr = new String[2];
        arr[0] = decodeString(stringToChars(""));
        arr[1] = decodeString(stringToChars(""));
        strings = arr;
    }
}
