package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeRequest2 extends BaseRequest {
    private final String path;
    private final Long start;
    private final Long end;
    private static final String[] labels = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    public RangeRequest2(ServiceContext context, String path, Long start, Long end) {
        super(context);
        Assert.isValidString(path);
        this.path = path;
        if (start != null) {
            Assert.inRangeInclusive(start, 0L, end, labels[0]);
        }
        if (end != null) {
            Assert.greaterOrEqual(end, 0L, labels[0]);
        }
        this.start = start;
        this.end = end;
    }

    public String getPath() {
        return path;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    @Override
    public String getName() {
        return labels[4];
    }

    @Override
    public String getParametersString() {
        return labels[1] + this.path + labels[3] + this.start + labels[2] + this.end;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SettingsChangedEvent)handler).onRangeRequest(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0007';
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 7 : '8') : '\u0016') : '\u0018') : '\u0014');
        }
        return new String(chars).intern();
    }
}
