/*
 * Message of type 0x5c that carries a recipient channel, a reason code and two text fields.
 * writeTo first delegates to Message.writeTo and then writes the four fields. readFrom reads the
 * same four fields back in that order. Both text fields are turned into bytes with the charset
 * named by strings[0].
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Signals open failure for client channel.
 */
public class ChannelOpenFailure extends Message implements EventConsumer {

    public static final int MESSAGE_TYPE = 0x5c;

    /**
     * The REASON constants are the values provided for reasonCode, but the constructor accepts any
     * long.
     */
    public static final int REASON_ADMIN = 0x01;

    public static final int REASON_CONNECT = 0x02;

    public static final int REASON_UNKNOWN_CHANNEL = 0x03;

    public static final int REASON_RESOURCE = 0x04;

    private final long recipientChannel;

    private final long reasonCode;

    private final String additionalInfo;

    private final String languageTag;

    /**
     * Reads nothing before the recipient channel, so whatever Message.writeTo emitted must already
     * have been consumed from the stream by the caller.
     */
    public static ChannelOpenFailure readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        long recipientChannel = LongCodec.read(in);
        long reasonCode = LongCodec.read(in);
        // Both text fields use the same charset that writeTo uses, which a round trip depends on.
        String additionalInfo = new String(ByteArrayCodec.read(in), strings[0]);
        String languageTag = new String(ByteArrayCodec.read(in), strings[0]);
        return new ChannelOpenFailure(recipientChannel, reasonCode, additionalInfo, languageTag);
    }

    /**
     * Creates message using the specified recipient channel, reason code, and additional information.
     *
     * @param recipientChannel the identifier of the recipient client channel.
     * @param reasonCode reason for the failure.
     * @param additionalInfo human-readable additional information about the failure.
     * @param languageTag language tag.
     */
    public ChannelOpenFailure(long recipientChannel, long reasonCode, String additionalInfo, String languageTag) {
        // The text fields are not null-checked here, so a null additionalInfo or languageTag leads
        // to a NullPointerException when writeTo calls getBytes.
        super(MESSAGE_TYPE);

        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.additionalInfo = additionalInfo;
        this.languageTag = languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Field order must match readFrom exactly: channel, reason, info, language tag.
        LongCodec.write(this.recipientChannel, out);
        LongCodec.write(this.reasonCode, out);
        ByteArrayCodec.write(this.additionalInfo.getBytes(strings[0]), out);
        ByteArrayCodec.write(this.languageTag.getBytes(strings[0]), out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        // Double dispatch: the visitor receives this message through visitChannelClose.
        visitor.visitChannelClose(this);
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character, and returns longer inputs
     * unchanged. The returned array is then changed in place by xorDecode.
     */
    private static char[] toXorChars(String xorEncoded3) {
        char[] xorChars5 = xorEncoded3.toCharArray();
        if (xorChars5.length == 1) {
            xorChars5[0] ^= 'x';
        }
        return xorChars5;
    }

    /**
     * Returns text representation of the message.
     *
     * @return text representation of the message.
     */
    public String toString() {
        boolean debug = RequestInfo.debug;

        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[4]);
        buffer.append(strings[1] + recipientChannel);
        buffer.append(strings[3] + reasonCode);
        buffer.append(strings[2] + additionalInfo);
        buffer.append("" + languageTag + "");
        String result = super.toString();

        // When RequestInfo.debug is set, each call to toString increments the shared
        // AbstractEvent.dispatchDepth counter.
        if (debug) {
            AbstractEvent.dispatchDepth++;
        }

        return result;
    }

    /**
     * XORs each character in place with a key picked by its index mod 5, so positions 0 to 3 use
     * their own keys and position 4 uses the default. The result is interned, so equal results
     * share one instance.
     */
    private static String xorDecode(char[] xorChars) {
        char[] decoded = xorChars;
        int keyValue2;
        for (int i = 0, len = decoded.length; i < len; i++) {
            keyValue2 = 120;
            switch (i % 5) {
                case 0:
                    keyValue2 = 121;
                    break;
                case 1:
                    keyValue2 = 58;
                    break;
                case 2:
                    keyValue2 = 69;
                    break;
                case 3:
                    keyValue2 = 9;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ keyValue2);
        }
        return new String(decoded).intern();
    }

    /**
     * Filled during class initialisation. Index 0 is the charset used by readFrom and writeTo, and
     * indexes 1 to 4 are the labels used in toString.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
}
