package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractCodec2;
import com.elrorio.inet.ProtocolMarker;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of known protocol codecs.
 */
public final class CodecRegistry
{

  private Map codecsById;
  private Map codecsByType;

  private static final String message = descramble(unscramble(""));


  /**
   * Constructs registry which will hold the given set of message codecs.
   *
   * @param codecs - codecs
   */
  public CodecRegistry(AbstractCodec2[] codecs)
  {
    Assert.notNull(codecs);
    codecsById = new HashMap();
    codecsByType = new HashMap();
    for (int i = 0; i < codecs.length; i++)
    {
      codecsById.put(new Byte(codecs[i].getTypeId()), codecs[i]);
      codecsByType.put(codecs[i].getMessageClass(), codecs[i]);
    }
  }


  /**
   * Returns the registered codecs.
   *
   * @return protocol codecs
   */
  public AbstractCodec2[] getCodecs()
  {
    Collection values = codecsById.values();
    return (AbstractCodec2[]) values.toArray(new AbstractCodec2[values.size()]);
  }


  /**
   * Reads packet from the given stream and creates a message instance of proper type.
   *
   * @param input - the stream to read message from
   *
   * @return the next message in the stream, null if the stream draws to an end
   *
   * @throws IOException on error
   */
  public ProtocolMarker read(InputStream input)
    throws IOException
  {
    Assert.notNull(input);
    int type = input.read();
    if (type == -1)
      return null;
    else
    {
      AbstractCodec2 codec = (AbstractCodec2) codecsById.get(new Byte((byte) type));
      if (codec == null)
        throw new IOException(message);
      else
        return codec.read(input);
    }
  }


  /**
   * Writes the given message to the output stream.
   *
   * @param message - the message instance
   * @param output  - the stream to write message to
   *
   * @throws IOException on error
   */
  public void write(ProtocolMarker message, OutputStream output)
    throws IOException
  {
    Assert.notNull(message);
    Assert.notNull(output);
    AbstractCodec2 codec = (AbstractCodec2) codecsByType.get(message.getClass());
    Assert.isTrue(codec != null, CodecRegistry.message);
    codec.write(message, output);
  }


  private static char[] unscramble(String s)
  {
    char[] cArr = s.toCharArray();
    if (cArr.length == 1)
      cArr[0] ^= 55;
    return cArr;
  }

  private static String descramble(char[] cArr)
  {
    char c;
    for (int i = 0, n = cArr.length; i < n; i++)
    {
      c = cArr[i];
      switch (i % 5)
      {
        case 0:
          c ^= 22;
          break;
        case 1:
          c ^= 11;
          break;
        case 2:
          c ^= 48;
          break;
        case 3:
          c ^= 10;
          break;
        default:
          c ^= 55;
      }
      cArr[i] = c;
    }
    return new String(cArr).intern();
  }

}
