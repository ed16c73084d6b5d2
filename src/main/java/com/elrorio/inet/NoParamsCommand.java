/*
 * Request that carries nothing beyond its context and is dispatched to a ResultEventHandler5. Its
 * name is a single label built at class load, and its parameter string is always empty.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NoParamsCommand extends BaseRequest {

    private static final String labels = decodeString(decodeChars(""));
    
    public NoParamsCommand(ServiceContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NoParamsCommand.labels;
    }

    @Override
    public String getParametersString() {
        // No parameters exist, so the empty string is returned directly instead of joining labels.
        return "";
    }
    
    @Override
    protected void accept(EventHandler handler) {
        ((ResultEventHandler5)handler).handleResult(this);
    }
    /**
     * A single-character input gets an extra XOR with '5' before decodeString runs. Longer inputs
     * pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '5';
        return cs;
    }
    // Reverses the XOR masking applied to constant strings.
    private static String decodeString(char[] cs) {
        // Works in place: each character is XORed with one of five key values, chosen by its index
        // modulo five, and the result is interned.
        int m = cs.length;
        char[] cs2 = cs;
        for (int i = 0; m > i; i++) {
            char[] cs3 = cs2;
            int n = i;
            char c = cs3[n];
            int n2;
            switch (i % 5) {
            case 0: 
                n2 = 23;
                break;
            case 1: 
                n2 = 55;
                break;
            case 2: 
                n2 = 88;
                break;
            case 3: 
                n2 = 15;
                break;
            default: 
                n2 = 53;
            }
            cs3[n] = (char)(c ^ n2);
        }
        return new String(cs2).intern();
    }
}
