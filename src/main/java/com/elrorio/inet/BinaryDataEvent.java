package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class BinaryDataEvent extends AbstractDataPacket {

    private final byte[] data2;

    private static final String parametersPrefix = decrypt(toXorChars(""));

    public BinaryDataEvent(ServiceContext context, long sequence, byte[] data, boolean overwrite, byte[] data2) {
        super(context, sequence, data, overwrite);
        Assert.notNull(data2);
        this.data2 = data2;
    }

    public byte[] getData2() {
        return data2;
    }

    @Override
    public String getParametersString() {
        return super.getParametersString() + parametersPrefix +
                new HexFormat().format(data2, 0, clampLength(data2.length));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ChannelEventHandler) handler).handleEvent(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 63;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= new int[]{20, 2, 21, 68, 63}[i % 5];
        }
        return new String(chars).intern();
    }


}
