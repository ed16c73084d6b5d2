/*
 * Holds a channel-open confirmation message: four numeric channel values plus a trailing byte
 * body. readFrom parses an instance from a stream, and the constructor builds one directly.
 * writeTo sends the base message header followed by the numeric fields. accept hands the message
 * to a MessageVisitor3, and toString builds a labelled text line from the four numbers.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteReader;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends Message with TYPE_CODE as its type and implements EventConsumer, which lets a visitor
 * dispatch on the concrete type through accept.
 */
public class ChannelOpenConfirmation extends Message implements EventConsumer {

  /**
   * Passed to the Message constructor, so every instance carries this type code.
   */
  public static final int TYPE_CODE = 0x05b;

  private final long recipientChannel;
  private final long senderChannel;
  private final long initialWindowSize;
  private final long maxPacketSize;
  private final byte[] data;

  /**
   * Label strings used only by toString, built once when the class loads through prepareChars and
   * decodeString.
   */
  private static final String[] strings = new String[]{
          decodeString(prepareChars("")),
          decodeString(prepareChars("")),
          decodeString(prepareChars("")),
          decodeString(prepareChars("")),
          decodeString(prepareChars(""))
  };

  /**
   * Reads the four numeric fields in a fixed order. It then sizes the body from in.available(), so
   * the body is whatever the stream reports as readable at that point; on a fully buffered message
   * stream that is the rest of the message.
   */
  public static ChannelOpenConfirmation readFrom(InputStream in) throws IOException {
    Assert.notNull(in);

    long recipientChannel = LongCodec.readCount(in);
    long senderChannel = LongCodec.readCount(in);
    long initialWindowSize = LongCodec.readLong(in);
    long maxPacketSize = LongCodec.readCount(in);
    byte[] body = new byte[in.available()];
    ByteReader.readFully(body, in);

    return new ChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize, body);
  }

  /**
   * The data array is stored as given, so later changes the caller makes to it show through
   * getData.
   */
  public ChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize, long maxPacketSize, byte[] data) {
    super(TYPE_CODE);
    this.recipientChannel = recipientChannel;
    this.senderChannel = senderChannel;
    this.initialWindowSize = initialWindowSize;
    this.maxPacketSize = maxPacketSize;
    this.data = data;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    LongCodec.writeCount(recipientChannel, out);
    LongCodec.writeCount(senderChannel, out);
    LongCodec.writeCount(initialWindowSize, out);
    LongCodec.writeCount(maxPacketSize, out);
  }

  public long getRecipientChannel() {
    return recipientChannel;
  }

  public long getSenderChannel() {
    return senderChannel;
  }

  public long getInitialWindowSize() {
    return initialWindowSize;
  }

  public long getMaxPacketSize() {
    return maxPacketSize;
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Double dispatch: the visitor learns the concrete type by which of its methods gets called.
   */
  public void accept(MessageVisitor3 visitor) {
    Assert.notNull(visitor);
    visitor.visitChannelOpenConfirmation(this);
  }

  /**
   * The text holds the four numeric fields after fixed labels; the byte body is left out.
   */
  @Override
  public String toString() {
    boolean flag = RequestInfo.enabled;
    StringBuffer res = new StringBuffer();
    res.append(strings[0]);
    res.append(strings[3] + recipientChannel);
    res.append(strings[1] + senderChannel);
    res.append(strings[4] + initialWindowSize);
    res.append(strings[2] + maxPacketSize);
    String result = res.toString();
    if (AbstractEvent.counter != 0) {
      RequestInfo.enabled = !flag;
    }
    return result;
  }

    /**
     * A one-character input gets an extra XOR with its own key before decodeString runs. Inputs of
     * any other length pass through unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= 0xd;
        return cs;
    }

    /**
     * XORs each character in place with one of five key characters, picked by index modulo 5, so
     * index 7 uses the index-2 key. The result is then interned.
     */
    private static String decodeString(char[] cs) {
        for (int i = 0, n = cs.length; i < n; i++) {
            cs[i] ^= switch (i % 5) {
                case 0 -> '\t';
                case 1 -> 'f';
                case 2 -> 'Z';
                case 3 -> '7';
                default -> '\r';
            };
        }
        return new String(cs).intern();
    }
}
