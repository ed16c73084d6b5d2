/*
 * Counted message holding a byte payload and a boolean flag, dispatched to an ErrorEventHandler2.
 * The string-array constructor packs its arguments with TokenList.encodeTokens, and getStrings
 * splits them back with TokenList.splitTokens, so both views come from the same bytes. The
 * parameter text joins the count, the decoded payload and the flag between label strings.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class FlaggedDataCommand extends CountedMessage {

    private final byte[] data;
    private final boolean flag;

    private static final String[] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
    public FlaggedDataCommand(ServiceContext context, byte[] data, boolean flag) {
        super(context);
        Assert.notNull(data);
        this.data = data;
        this.flag = flag;
    }
    public FlaggedDataCommand(ServiceContext context, String[] args, boolean flag) {
        // Delegates so that the null check runs on the encoded bytes in the main constructor.
        this(context, TokenList.encodeTokens(args), flag);
    }
    public byte[] getData() {
        return data;
    }
    public String[] getStrings() {
        // Splits the bytes again on every call; nothing is cached.
        return TokenList.splitTokens(data);
    }
    public boolean getFlag() {
        return flag;
    }
    @Override
    public String getName() {
        return FlaggedDataCommand.labels[3];
    }

    @Override
    public String getParametersString() {
        // The labels are used in the order 0, 2, 1, not in array order.
        return FlaggedDataCommand.labels[0] + count + FlaggedDataCommand.labels[2] + TokenList.decodeBytes(data) + FlaggedDataCommand.labels[1] + flag;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ErrorEventHandler2)handler).onErrorEvent(this);
    }
    /**
     * A single-character input gets an extra XOR with 'c' before decodeString runs. Longer inputs
     * pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 'c';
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
                n2 = 112;
                break;
            case 1: 
                n2 = 90;
                break;
            case 2: 
                n2 = 44;
                break;
            case 3: 
                n2 = 120;
                break;
            default: 
                n2 = 99;
            }
            cs3[n] = (char)(c ^ n2);
        }
        return new String(cs2).intern();
    }
}
