package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The protocol message that conveys channel data.
 *
 */
public class ChannelData extends Message implements EventConsumer, VisitableMessage {

    public static final int TYPE_ID = 95;

    public static final int VERSION = 1;

    private final long recipientChannel;
    private final long dataTypeCode;
    private final byte[] data;

    private static final String[] strings = {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};

    /**
     * Reads an instance from an InputStream.
     *
     * @param in input stream to read the object from
     * @return the instance deserialized from the InputStream
     * @throws IOException in case of an I/O error while reading from the {@code in} stream
     */
    public static ChannelData readFrom(final InputStream in) throws IOException {
        Assert.notNull(in);

        long recipientChannel = LongCodec.readUnsignedInt(in);
        long dataTypeCode = LongCodec.readUnsignedInt(in);
        byte[] data = ByteArrayCodec.read(in);
        return new ChannelData(recipientChannel, dataTypeCode, data);
    }

    /**
     * Constructs an instance.
     *
     * @param recipientChannel local identifier of the recipient of this data
     * @param dataTypeCode     the numeric specification of the type of data conveyed in this message
     * @param data             the data
     */
    public ChannelData(final long recipientChannel, final long dataTypeCode, final byte[] data) {
        super(TYPE_ID);

        this.recipientChannel = recipientChannel;
        this.dataTypeCode = dataTypeCode;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        LongCodec.writeUnsignedInt(recipientChannel, out);
        LongCodec.writeUnsignedInt(dataTypeCode, out);
        ByteArrayCodec.write(data, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getDataTypeCode() {
        return dataTypeCode;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visitSequenced(recipientChannel, this);
    }

    public void accept(MessageHandler4 handler) {
        Assert.notNull(handler);
        handler.handle(this);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(strings[2] + recipientChannel);
        buffer.append(strings[1] + dataTypeCode);
        return buffer.toString();
    }

    private static char[] prepareChars(final String data) {
        char[] dataChars = data.toCharArray();
        if (dataChars.length == 1) {
            dataChars[0] = ((char) (dataChars[0] ^ 115));
        }
        return dataChars;
    }

    private static String decodeString(final char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 60;
                    break;
                case 1:
                    c = 73;
                    break;
                case 2:
                    c = 70;
                    break;
                case 3:
                    c = 123;
                    break;
                default:
                    c = 115;
                    break;
            }
            data[i] = ((char) (data[i] ^ c));
        }
        return new String(data).intern();
    }

}
