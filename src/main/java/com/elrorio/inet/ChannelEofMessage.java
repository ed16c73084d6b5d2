package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>ChannelEofMessage</code> class is a simple encapsulation
 * of an inbound/outbound channel <b>EOF</b> message. It contains
 * the recipient channel identifier.
 */
public class ChannelEofMessage extends Message implements EventConsumer, VisitableMessage {
    /** Value of the message type code. */
    public static final int MESSAGE_TYPE = 96;

    private final long recipientChannel;
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

    /**
     * Read a new instance of this class from an input stream.
     *
     * @param in the stream to read from.
     *
     * @return a new instance of this class.
     *
     * @throws IOException on errors.
     */
    public static ChannelEofMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        long recipientChannel = LongCodec.read(in);

        return new ChannelEofMessage(recipientChannel);
    }

    /** Create a new instance of this class. */
    public ChannelEofMessage(long recipientChannel) {
        super(MESSAGE_TYPE);

        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        LongCodec.write(recipientChannel, out);
    }

    /** Return the recipient channel identifier. */
    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);

        visitor.visitSequenced(recipientChannel, this);
    }

    public void accept(MessageHandler4 handler) {
        Assert.notNull(handler);

        handler.handle(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(strings[1]);
        buf.append(strings[0] + recipientChannel);

        return buf.toString();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 87);
        return chars;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 107;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
