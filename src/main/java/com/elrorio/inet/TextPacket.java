/*
 * Timed request that carries text as bytes. One constructor takes raw bytes and a timeout. The
 * other encodes a string with StringTools.encode and strings[3], and takes its timeout from
 * timeoutFor(context). getText reverses this with StringTools.decode and the same argument on each
 * call. Handlers receive it as ChannelFrameHandler.onFrame.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class TextPacket extends AbstractTimeoutRequest {

    private final byte[] data;

    public TextPacket(ServiceContext context, long timeout, byte[] data) {
        super(context, timeout);

        // Null is rejected; the array is stored without copying, so it stays shared with the
        // caller.
        Assert.notNull(data);

        this.data = data;
    }

    public TextPacket(ServiceContext context, String text) {
        // Uses the same strings[3] argument as getText, so text built here decodes with the
        // matching setting.
        this(context, timeoutFor(context), StringTools.encode(text, strings[3]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[3]);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // E.g. timeout 500 and text "hi" give strings[1], "500", strings[2], "hi" joined in that
        // order; timeout is the inherited field.
        return strings[1] + timeout + strings[2] + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ChannelFrameHandler) handler).onFrame(this);
    }

    /**
     * Filled once at class load: index 0 is the name, 1 and 2 are parameter labels, and 3 is the
     * encode and decode argument.
     */
    private static final String[] strings           = new String[4];
    static {
        strings[0] = decodeString(toKeyChars(""));
        strings[1] = decodeString(toKeyChars(""));
        strings[2] = decodeString(toKeyChars(""));
        strings[3] = decodeString(toKeyChars(""));
    }

    /**
     * Only a one-char input has its char XORed with 55.
     */
    private static char[] toKeyChars(String s) {
        char id[] = s.toCharArray();
        int len = id.length;
        if (len == 1) {
            id[0] ^= 55;
        }
        return id;
    }
    
    // Reverses the XOR obfuscation of the string constants.
    private static String decodeString(char key[]) {
        // The XOR key is picked by index modulo 5; e.g. index 4 falls to the default case.
        int len = key.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 75; // 'K'
                    break;
                case 1:
                    key[i] ^= 99; // 'c'
                    break;
                case 2:
                    key[i] ^= 114; // 'r'
                    break;
                case 3:
                    key[i] ^= 78; // 'N'
                    break;
                default:
                    key[i] ^= 55; // '7'
                    break;
            }
        }
        return new String(key).intern();
    }
}
