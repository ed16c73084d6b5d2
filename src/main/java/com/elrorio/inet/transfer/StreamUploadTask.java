package com.elrorio.inet.transfer;

import com.elrorio.inet.FileStartMessage;
import com.elrorio.inet.ProtocolMarker;
import com.elrorio.inet.session.SocketConnection2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the content, obtained from an input stream.
 */
public final class StreamUploadTask
        extends TransferTask
{

  private InputStream input;
  private long length;

  private static final String message = descramble(unscramble(""));
  private static final String requestKey = descramble(unscramble(""));


  /**
   * Constructs uploader with the protocol codec.
   *
   * @param codec - the protocol codec
   */
  public StreamUploadTask(CodecRegistry codec)
  {
    super(codec);
  }


  /**
   * Returns the input stream, which provides the file content.
   *
   * @return - the file content
   *
   * @see com.elrorio.inet.transfer.StreamUploadTask#setInput(java.io.InputStream)
   */
  public InputStream getInput()
  {
    return input;
  }


  /**
   * Sets the input stream, which provides the file content.
   *
   * @param input - the file content
   */
  public void setInput(InputStream input)
  {
    this.input = input;
  }


  /**
   * Returns the length which is sent in the range message when the upload is resumable.
   *
   * @return - the uploaded data length
   */
  public long getLength()
  {
    return length;
  }


  /**
   * Sets the length which is sent in the range message when the upload is resumable.
   *
   * @param length - the uploaded data length
   */
  public void setLength(long length)
  {
    this.length = length;
  }


  @Override
  public boolean isConfigured()
  {
    return super.isConfigured() && input != null;
  }


  @Override
  public void execute(SocketConnection2 connection)
          throws IOException
  {
    Assert.isValidState(isConfigured(), message);
    TransferSession session = new TransferSession(connection, buildRequestKey(requestKey), codec);
    session.setReadBufferSize(offset);
    session.setName(name);
    session.setListener(listener);
    try
    {
      ProtocolMarker reply = session.receive();
      session.checkReply(reply);
      sendRange(this.length, session);
      long available = input.available();
      reply = session.exchange(new FileStartMessage(name, available));
      session.checkReply(reply);
      session.sendStream(input, available);
      reply = session.exchange(ack);
      session.checkReply(reply);
    }
    finally
    {
      session.close();
    }
  }


  private static char[] unscramble(String s)
  {
    char[] cArr = s.toCharArray();
    if (cArr.length == 1)
      cArr[0] ^= 51;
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
          c ^= 48;
          break;
        case 1:
          c ^= 35;
          break;
        case 2:
          c ^= 99;
          break;
        case 3:
          c ^= 52;
          break;
        default:
          c ^= 51;
      }
      cArr[i] = c;
    }
    return new String(cArr).intern();
  }

}
