/*
 * Timed request that carries a byte payload and is dispatched to a DataCommandEventHandler. Its
 * parameter text shows the timeout and the payload formatted as hex. The name and label strings
 * are built once, at class load, by passing each literal through decodeChars and then
 * decodeString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataCommand4 extends AbstractTimeoutRequest {

    private final byte[] data;

    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    
    public DataCommand4(ServiceContext context, long timeout, byte[] data) {
        super(context, timeout);
        Assert.notNull(data);
        this.data = data;
    }
    public DataCommand4(ServiceContext context, byte[] data) {
        // Takes its timeout from timeoutFor on the context, then delegates so the null check on
        // data lives in a single constructor.
        this(context, DataCommand4.timeoutFor(context), data);
    }
    public byte[] getData() {
        return data;
    }
    @Override
    public String getName() {
        return DataCommand4.labels[0];
    }

    @Override
    public String getParametersString() {
        // A fresh HexFormat is created on each call. The labels are joined in the order 2, then 1.
        return DataCommand4.labels[2] + timeout + DataCommand4.labels[1] + new HexFormat().format(data);
    }
    
    @Override
    protected void accept(EventHandler handler) {
        ((DataCommandEventHandler)handler).onDataCommand(this);
    }
    /**
     * A single-character input gets an extra XOR with 'd' before decodeString runs. Longer inputs
     * pass through unchanged. toCharArray returns a new array, so the literal itself is never
     * altered.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 'd';
        return cs;
    }
    // Reverses the XOR masking applied to constant strings.
    private static String decodeString(char[] cs) {
        // Works in place: each character is XORed with one of five key values, chosen by its index
        // modulo five. The result is interned, so equal labels share one instance.
        int m = cs.length;
        char[] cs2 = cs;
        for (int i = 0; m > i; i++) {
            char[] cs3 = cs2;
            int n = i;
            char c = cs3[n];
            int n2;
            switch (i % 5) {
            case 0: 
                n2 = 7;
                break;
            case 1: 
                n2 = 88;
                break;
            case 2: 
                n2 = 94;
                break;
            case 3: 
                n2 = 62;
                break;
            default: 
                n2 = 100;
            }
            cs3[n] = (char)(c ^ n2);
        }
        return new String(cs2).intern();
    }
}
