package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelMessage extends Message implements EventConsumer, VisitableMessage
{
  public static final int MESSAGE_TYPE = 0x63;

  private final long recipientChannel;

  public static ChannelMessage readFrom(InputStream input)
    throws IOException
  {
    Assert.notNull(input);

    long recipientChannel = LongCodec.readLong(input);
    return new ChannelMessage(recipientChannel);
  }

  public ChannelMessage(long recipientChannel)
  {
    super(MESSAGE_TYPE);
    this.recipientChannel = recipientChannel;
  }

  public void writeTo(OutputStream output)
    throws IOException
  {
    super.writeTo(output);

    LongCodec.writeLong(recipientChannel, output);
  }

  public long getRecipientChannel()
  {
    return recipientChannel;
  }

  public void accept(MessageVisitor3 visitor)
  {
    Assert.notNull(visitor);

    visitor.visitSequenced(recipientChannel, this);
  }

  public void accept(MessageHandler4 handler)
  {
    Assert.notNull(handler);

    handler.handle(this);
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(strings[1]);
    buf.append(strings[0] + recipientChannel);
    return buf.toString();
  }

  // First step of decoding a stored string
  private static char[] toXorChars(String name)
  {
    char[] chars = name.toCharArray();
    if((1 == chars.length))
    {
      chars[0] ^= 1 + 26;
    }
    return chars;
  }

  // Second step of decoding a stored string
  private static String decrypt(char[] chars)
  {
    for(int i = 0, len = chars.length; len > i; i++)
    {
      char c = chars[i];
      int xor;
      switch(i % 5)
      {
        case 0:
          xor = 31 + 85;
          break;

        case 1:
          xor = 21 + 86;
          break;

        case 2:
          xor = 18 + 6;
          break;

        case 3:
          xor = 42 + 29;
          break;

        default:
          xor = 11 + 16;
          break;
      }
      chars[i] = (char)(c ^ xor);
    }
    String name = new String(chars);
    return name.intern();
  }

  private static final String strings[] = new String[] { decrypt(toXorChars("")), decrypt(toXorChars("")) };
}
