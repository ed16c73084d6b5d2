package com.elrorio.inet.transfer;

import com.elrorio.inet.NullHandler;
import com.elrorio.inet.ProtocolMarker;
import com.elrorio.inet.RangeMessage;
import com.elrorio.inet.session.SocketConnection2;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Common superclass for all transfer tasks.
 */
public abstract class TransferTask
{

  protected static final ProtocolMarker ack = new NullHandler();

  protected CodecRegistry codec;
  protected String path;
  protected String name;
  protected int offset;
  protected boolean resumable;
  protected TransferListener listener;

  private static final String offsetMessage = descramble(unscramble(""));

  protected static final String modeTag = descramble(unscramble(""));


  protected TransferTask(CodecRegistry codec)
  {
    Assert.notNull(codec);
    this.codec = codec;
    offset = 0;
  }


  /**
   * Returns the buffer size passed to the transfer session; 0 means the connection's default size.
   *
   * @return the buffer size
   */
  public int getOffset()
  {
    return offset;
  }


  /**
   * Sets the buffer size passed to the transfer session; 0 means the connection's default size.
   *
   * @param offset - the buffer size
   */
  public void setOffset(int offset)
  {
    Assert.isTrue(offset > 0 || offset == 0, offsetMessage);
    this.offset = offset;
  }


  /**
   * Indicates whether this transfer is allowed to be resumed from the last point after it was interrupted.
   *
   * @return if this transfer is allowed to be resumed
   */
  public boolean isResumable()
  {
    return resumable;
  }


  /**
   * Sets if this transfer is allowed to be resumed from the last point after it was interrupted.
   *
   * @param resumable - if this transfer is allowed to be resumed
   */
  public void setResumable(boolean resumable)
  {
    this.resumable = resumable;
  }


  /**
   * Returns the codec registry which provides methods of reading and writing various kinds of messages.
   *
   * @return - the codec registry
   */
  public CodecRegistry getCodec()
  {
    return codec;
  }


  /**
   * Returns the path which is part of the transfer request.
   *
   * @return - the path of the transferred file
   *
   * @see com.elrorio.inet.transfer.TransferTask#setPath(String)
   */
  public String getPath()
  {
    return path;
  }


  /**
   * Sets the path which is part of the transfer request.
   *
   * @param path - the path of the transferred file
   *
   * @see com.elrorio.inet.transfer.TransferTask#getPath()
   */
  public void setPath(String path)
  {
    Assert.notNull(path);
    this.path = path;
  }


  /**
   * Returns the file name.
   *
   * @return the file name
   */
  public String getName()
  {
    return name;
  }


  /**
   * Sets file name.
   *
   * @param name - the file name
   */
  public void setName(String name)
  {
    Assert.isValidString(name);
    this.name = name;
  }


  /**
   * Returns instance of {@link TransferListener} to handle progress and status changes.
   *
   * @return the progress listener
   */
  public TransferListener getListener()
  {
    return listener;
  }


  /**
   * Sets instance of {@link TransferListener} to handle progress and status changes.
   *
   * @param listener - the progress listener
   */
  public void setListener(TransferListener listener)
  {
    Assert.notNull(listener);
    this.listener = listener;
  }


  /**
   * Returns true when this task is properly configured to download or upload files. This method checks only properties
   * which are common to all tasks. Subclasses override it and perform additional checks.
   *
   * @return true if this task is properly configured
   */
  public boolean isConfigured()
  {
    return path != null && name != null && listener != null;
  }


  /**
   * Executes the task over the given connection.
   *
   * @param connection - the connection
   *
   * @throws IOException on error
   */
  public abstract void execute(SocketConnection2 connection)
          throws IOException;


  /**
   * Builds the request key from the given prefix, the transfer mode tag (only when this task is
   * {@link com.elrorio.inet.transfer.TransferTask#resumable}), the path and the name.
   *
   * @param key - the non-resumable request key
   *
   * @return the request key adjusted for this task's transfer mode
   */
  protected String buildRequestKey(String key)
  {
    return key + (resumable ? modeTag : "") + path + name;
  }


  /**
   * Sends the given value as a range message and checks the reply, only when this task is resumable.
   */
  protected void sendRange(long lm, TransferSession session)
          throws IOException
  {
    if (resumable)
    {
      ProtocolMarker reply = session.exchange(new RangeMessage(lm, lm));
      session.checkReply(reply);
    }
  }

  private static char[] unscramble(String s)
  {
    char[] cArr = s.toCharArray();
    if (cArr.length == 1)
      cArr[0] ^= 50;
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
          c ^= 63;
          break;
        case 1:
          c ^= 67;
          break;
        case 2:
          c ^= 123;
          break;
        case 3:
          c ^= 125;
          break;
        default:
          c ^= 50;
      }
      cArr[i] = c;
    }
    return new String(cArr).intern();
  }
}
