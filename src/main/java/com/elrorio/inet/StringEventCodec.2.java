package com.elrorio.inet;

import com.elrorio.inet.command.Message;
import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of a {@link StringEvent} event.
 *
 * @see StringEvent
 */

public final class StringEventCodec implements MessageCodec {

    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * @see MessageCodec#getTag
     */

    public String getTag() {
        return strings[0];
    }

    /**
     * @see MessageCodec#getMessageClass()
     */

    public Class getMessageClass() {
        return StringEvent.class;
    }

    /**
     * @see MessageCodec#getCommand()
     */

    public String getCommand() {
        return strings[2];
    }

    /**
     * @see MessageCodec#isResponseOnly()
     */

    public boolean isResponseOnly() {
        return false;
    }

    /**
     * @see MessageCodec#write(Message, OutputStream)
     */

    public void write(Message message, OutputStream stream) throws IOException {

        StringEvent event = (StringEvent) message;

        TokenCodec.writeToken(getTag(), strings[1], false, false, stream);
        TokenCodec.writeToken(event.getTarget(), strings[1], false, true, stream);

    }

    /**
     * @see MessageCodec#read(ServiceContext, InputStream)
     */

    public Message read(ServiceContext context, InputStream stream) throws IOException {

        String tag = TokenCodec.readToken(stream, false, strings[1]);

        if (!tag.equalsIgnoreCase(getTag())) {
            return null;
        }

        String target = TokenCodec.readToken(stream, true, strings[1]);

        if (target == null) {
            target = "";
        }

        return new StringEvent(context, target);
    }

    private static char[] decodeChars(String value) {

        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 59;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {

        for (int ii = 0; ii < chars.length; ii++) {

            int key;
            switch (ii % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 59;
            }

            chars[ii] = (char) (chars[ii] ^ key);
        }

        return new String(chars).intern();
    }
}
