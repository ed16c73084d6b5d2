package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying data for a recipient channel.
 */
public class ChannelDataMessage2 extends Message implements EventConsumer, VisitableMessage {

    /**
     * Identifies the type of this message.
     */
    public static final int TYPE_ID = 94;

    private final long recipientChannel;

    private final byte[] data;

    private static final String[] labels = new String[] {xorDecode(toXorChars("")), xorDecode
(toXorChars(""))};

    /**
     * Reads an <code>ChannelDataMessage2</code> from the specified <code>InputStream</code>.
     * @param in input stream from which to read
     * @return read <code>ChannelDataMessage2</code>
     * @throws IOException if an I/O error occurs
     */
    public static ChannelDataMessage2 readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long recipientChannel = LongCodec.readId(in);
        byte[] data = ByteArrayCodec.read(in);
        return new ChannelDataMessage2(recipientChannel, data);
    }

    /**
     * Initializes a new instance of this class with the specified recipient channel and data.
     * @param recipientChannel recipient id
     * @param data data to package
     */
    public ChannelDataMessage2(long recipientChannel, byte[] data) {
        super(TYPE_ID);
        this.recipientChannel = recipientChannel;
        this.data = data;
    }

    /**
     * Writes this message to the given stream.
     * @param output the output stream to write to
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        LongCodec.writeId(recipientChannel, output);
        ByteArrayCodec.write(data, output);
    }

    /**
     * Returns the recipient channel for this message.
     * @return recipient channel
     */
    public long getRecipientChannel() {
        return recipientChannel;
    }

    /**
     * Returns the data for this message.
     * @return data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Calls <code>visitSequenced</code> on the visitor with the recipient channel and this message.
     * @param visitor <code>MessageVisitor3</code> visiting this object
     * @throws IllegalArgumentException if <code>visitor</code> is <code>null</code>
     */
    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visitSequenced(recipientChannel, this);
    }

    /**
     * Calls <code>handleChannelData</code> on the visitor with this message.
     * @param visitor <code>MessageHandler4</code> visiting this object
     * @throws IllegalArgumentException if <code>visitor</code> is <code>null</code>
     */
    public void accept(MessageHandler4 visitor) {
        Assert.notNull(visitor);
        visitor.handle(this);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[0]);
        buffer.append(labels[1] + recipientChannel);
        return buffer.toString();
    }

    private static char[] toXorChars(String orig) {
        char[] dta = orig.toCharArray();
        if (dta.length == 1) {
            dta[0] ^= 0x1c;
        }
        return dta;
    }
    
    private static String xorDecode(char[] obs) {
        for (int i = 0, n = obs.length; i < n; ++i) {
            obs[i] ^= ((int) (i % 5) == 0 ? 'Z' : (int) (i % 5) == 1 ? 'a' : (int) (i % 5) ==
2 ? '\u007f' : (int) (i % 5) == 3 ? 'g' : '\u001c');
        }
        return new String(obs).intern();
    }
}
