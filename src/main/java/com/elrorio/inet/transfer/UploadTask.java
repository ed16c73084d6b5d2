package com.elrorio.inet.transfer;

import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.ProtocolMarker;
import com.elrorio.inet.session.SocketConnection2;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

/**
 * Uploads files, driven by the commands received over the connection.
 */
public final class UploadTask
  extends TransferTask
{

  private HandlerRegistry handlers;

  private File file;

  private static final String requestKey = descramble(unscramble(""));


  /**
   * Constructs uploader with given protocol codec and command handlers.
   *
   * @param codec    - the protocol codec
   * @param handlers - handlers for protocol commands
   */
  public UploadTask(CodecRegistry codec, HandlerRegistry handlers)
  {
    super(codec);
    Assert.notNull(handlers);
    this.handlers = handlers;
  }


  /**
   * Returns the handlers for protocol commands.
   *
   * @return - the protocol command handlers
   */
  public HandlerRegistry getHandlers()
  {
    return handlers;
  }


  /**
   * Returns the base directory of the upload.
   *
   * @return - the base directory
   *
   * @see com.elrorio.inet.transfer.UploadTask#setFile(java.io.File)
   */
  public File getFile()
  {
    return file;
  }


  /**
   * Sets the base directory of the upload; it must be an existing directory.
   *
   * @param file - the base directory
   *
   * @see com.elrorio.inet.transfer.UploadTask#getFile()
   */
  public void setFile(File file)
  {
    Assert.isTrue(file != null && file.exists() && file.isDirectory(), messages[0]);
    this.file = file;
  }


  @Override
  public boolean isConfigured()
  {
    return super.isConfigured() && file != null;
  }


  @Override
  public void execute(SocketConnection2 connection)
    throws IOException
  {
    Assert.isValidState(isConfigured(), messages[1]);
    TransferSession session = new TransferSession(connection, buildRequestKey(requestKey), codec);
    session.setBaseDir(file);
    session.setWriteBufferSize(offset);
    session.setListener(listener);
    try
    {
      session.send(ack);
      ProtocolMarker message;
      while ((message = session.receive()) != null)
      {
        MessageHandler messageHandler = handlers.findHandler(message);
        if (messageHandler != null)
          messageHandler.process(message, session);
      }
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
      cArr[0] ^= 120;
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
          c ^= 120;
          break;
        case 1:
          c ^= 116;
          break;
        case 2:
          c ^= 46;
          break;
        case 3:
          c ^= 72;
          break;
        default:
          c ^= 120;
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
