package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NamedEvent extends CountedMessage {

    private static final String[] labels = {
            decodeXorText(toXorChars("")),
            decodeXorText(toXorChars(""))
    };

    public NamedEvent(ServiceContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        return labels[1] + count;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((NamedEventHandler) handler).handleEvent(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 111;
        }
        return chars;
    }

    private static String decodeXorText(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 111;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
