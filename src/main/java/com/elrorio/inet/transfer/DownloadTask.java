package com.elrorio.inet.transfer;

import com.elrorio.inet.FileStartMessage;
import com.elrorio.inet.ProtocolMarker;
import com.elrorio.inet.RangeMessage;
import com.elrorio.inet.session.SocketConnection2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads a file.
 */
public final class DownloadTask
  extends TransferTask
{

  private static final String requestKey = descramble(unscramble(""));

  private OutputStream output;
  private long bytesReceived;


  /**
   * Constructs downloader with given protocol codec.
   *
   * @param codec - the protocol codec
   */
  public DownloadTask(CodecRegistry codec)
  {
    super(codec);
  }


  /**
   * Returns the output stream which receives the downloaded file content.
   *
   * @return - the output stream for downloaded file content
   *
   * @see com.elrorio.inet.transfer.DownloadTask#setOutput(java.io.OutputStream)
   */
  public OutputStream getOutput()
  {
    return output;
  }


  /**
   * Sets the output stream, which will receive the file content.
   *
   * @param output - the output stream for downloaded file content
   *
   * @see com.elrorio.inet.transfer.DownloadTask#getOutput()
   */
  public void setOutput(OutputStream output)
  {
    Assert.notNull(output);
    this.output = output;
  }


  /**
   * Returns the position reported by the range message when downloading in resumable mode.
   *
   * @return the reported position
   */
  public long getBytesReceived()
  {
    return bytesReceived;
  }


  @Override
  public boolean isConfigured()
  {
    return super.isConfigured() && output != null;
  }


  @Override
  public void execute(SocketConnection2 connection)
    throws IOException
  {
    Assert.isValidState(isConfigured(), messages[0]);
    TransferSession session = new TransferSession(connection, buildRequestKey(requestKey), codec);
    session.setName(name);
    session.setWriteBufferSize(offset);
    session.setListener(listener);
    try
    {
      ProtocolMarker message;
      session.send(ack);
      message = session.receive();
      if (resumable)
      {
        if (message != null && RangeMessage.class.equals(message.getClass()))
          bytesReceived = ((RangeMessage) message).getModificationTime();
        else
          throw new IOException(messages[1]);
        session.send(ack);
        message = session.receive();
      }
      if (message != null && FileStartMessage.class.equals(message.getClass()))
      {
        session.send(ack);
        FileStartMessage startMessage = (FileStartMessage) message;
        session.receiveStream(output, startMessage.getLength());
      }
      else
        throw new IOException(messages[1]);
      ProtocolMarker reply = session.receive();
      session.checkReply(reply);
      session.send(ack);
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
      cArr[0] ^= 80;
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
          c ^= 57;
          break;
        case 1:
          c ^= 91;
          break;
        case 2:
          c ^= 123;
          break;
        case 3:
          c ^= 95;
          break;
        default:
          c ^= 80;
      }
      cArr[i] = c;
    }
    return new String(cArr).intern();
  }

  private static final String[] messages = new String[]{
    descramble(unscramble("")),
    descramble(unscramble(""))
  };
}
