package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractRangeCommand extends CountedMessage {
    
    private final byte[] data;
    private final long index;
    private final long offset;
    private final long length;

    private static final String[] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
    protected AbstractRangeCommand(ServiceContext context, byte[] data, long index, long offset, long length) {
        super(context);
        Assert.notNull(data);
        this.data = data;
        this.index = index;
        Assert.greaterOrEqual(offset, 0L, AbstractRangeCommand.labels[2]);
        this.offset = offset;
        Assert.greater(length, 0L, AbstractRangeCommand.labels[2]);
        this.length = length;
    }
    public byte[] getData() {
        return data;
    }
    public String getDataString() {
        return StringTools.decode(data, AbstractRangeCommand.labels[1]);
    }
    public long getIndex() {
        return index;
    }
    public long getOffset() {
        return offset;
    }
    public long getLength() {
        return length;
    }
    @Override
    public String getName() {
        return AbstractRangeCommand.labels[0];
    }

    @Override
    public String getParametersString() {
        return AbstractRangeCommand.labels[7] + count + AbstractRangeCommand.labels[5] + getDataString() + AbstractRangeCommand.labels[3] + index + AbstractRangeCommand.labels[6] + offset + AbstractRangeCommand.labels[4] + length;
    }
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '\u000e';
        return cs;
    }
    // Reverses the XOR masking applied to constant strings.
    private static String decodeString(char[] cs) {
        int m = cs.length;
        char[] cs2 = cs;
        for (int i = 0; m > i; i++) {
            char[] cs3 = cs2;
            int n = i;
            char c = cs3[n];
            int n2;
            switch (i % 5) {
            case 0: 
                n2 = 69;
                break;
            case 1: 
                n2 = 89;
                break;
            case 2: 
                n2 = 18;
                break;
            case 3: 
                n2 = 78;
                break;
            default: 
                n2 = 14;
            }
            cs3[n] = (char)(c ^ n2);
        }
        return new String(cs2).intern();
    }
}
