package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class FlaggedDataPacket extends CountedMessage {
    private final byte[] data;
    private final boolean flag;
    private static final String[] labels = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };

    protected FlaggedDataPacket(ServiceContext context, byte[] data, boolean flag) {
        super(context);
        Assert.notNull(data);
        this.data = data;
        this.flag = flag;
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, labels[1]);
    }

    public boolean getFlag() {
        return flag;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        return labels[2] + this.count + labels[4] + getText() + labels[3] + this.flag;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'o';
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 'o' : '\u0007') : 'F') : 'C') : ',');
        }
        return new String(chars).intern();
    }
}
