/*
 * Uploads a list of files and directories over a transfer session in a fixed message order, and
 * each sent message waits for a reply that checkReply must accept. After the request and the
 * peer's first reply, the task sends a range message built from the first entry's modification
 * time (resumable mode only), then the task name, then each entry, then a NoOpHandler that closes
 * the list. An entry is an optional range message followed by one of two forms: a directory name,
 * its children in the same form and a closing NoOpHandler, or a file header, the raw file bytes
 * and an ack.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.FileStartMessage;
import com.elrorio.inet.NoOpHandler;
import com.elrorio.inet.ProtocolMarker;
import com.elrorio.inet.ValidatedString;
import com.elrorio.inet.session.SocketConnection2;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the content of a directory, recursively.
 */
public final class DirectoryUploadTask
  extends TransferTask
{

  /**
   * Copied on set and on get, so neither the caller nor the task shares the array; it stays null
   * until setFiles runs, which keeps isConfigured false.
   */
  private File[] files;

  private static final String requestKey = descramble(unscramble(""));


  /**
   * Constructs uploader with the given protocol codec.
   *
   * @param codec - the protocol codec
   */
  public DirectoryUploadTask(CodecRegistry codec)
  {
    super(codec);
  }


  /**
   * Returns array of files which are being uploaded.
   *
   * @return - uploaded files
   *
   * @see com.elrorio.inet.transfer.DirectoryUploadTask#setFiles(java.io.File[])
   */
  public File[] getFiles()
  {
    return (File[]) files.clone();
  }


  /**
   * Sets the array of files which are being uploaded.
   *
   * @param files - uploaded files
   *
   * @see com.elrorio.inet.transfer.DirectoryUploadTask#getFiles()
   */
  public void setFiles(File[] files)
  {
    Assert.notNull(files);
    this.files = (File[]) files.clone();
  }


  @Override
  public boolean isConfigured()
  {
    return super.isConfigured() && files != null;
  }


  @Override
  public void execute(SocketConnection2 connection)
    throws IOException
  {
    Assert.isValidState(isConfigured(), messages[1]);
    TransferSession session = new TransferSession(connection, buildRequestKey(requestKey), codec);
    session.setReadBufferSize(offset);
    session.setListener(listener);
    try
    {
      ProtocolMarker reply = session.receive();
      session.checkReply(reply);
      // Reads files[0] whether or not the task is resumable, so the array must hold at least one
      // entry.
      sendRange(files[0].lastModified(), session);
      reply = session.exchange(new ValidatedString(name));
      session.checkReply(reply);
      for (int i = 0, n = files.length; i < n; i++)
      {
        sendEntry(files[i], session);
      }
      // Marks the end of the top-level entry list, mirroring the end marker sendDirectory sends
      // after each directory's children.
      reply = session.exchange(new NoOpHandler());
      session.checkReply(reply);
    }
    finally
    {
      session.close();
    }
  }


  @Override
  protected String buildRequestKey(String key)
  {
    // Unlike the base version, this appends the path but not the task name; messages[0] is added
    // only in resumable mode.
    return key + (resumable ? messages[0] : "") + "" + path + "";
  }


  private void sendEntry(File entry, TransferSession session)
    throws IOException
  {
    sendRange(entry.lastModified(), session);

    if (entry.isDirectory())
    {
      sendDirectory(entry, session);
    }
    else
    {
      sendFile(entry, session);
    }
  }


  private void sendDirectory(File directory, TransferSession session)
    throws IOException
  {
    ProtocolMarker reply = session.exchange(new ValidatedString(directory.getName()));
    session.checkReply(reply);

    // Recurses through sendEntry, so the nesting depth of the local tree sets the call depth.
    File[] entries = directory.listFiles();
    for (int i = 0, n = entries.length; i < n; i++)
    {
      sendEntry(entries[i], session);
    }

    reply = session.exchange(new NoOpHandler());
    session.checkReply(reply);
  }


  private void sendFile(File file, TransferSession session)
    throws IOException
  {
    ProtocolMarker reply = null;
    // The header announces the size from File.length() before any bytes are sent.
    reply = session.exchange(new FileStartMessage(file.getName(), file.length()));
    session.checkReply(reply);

    InputStream input = new FileInputStream(file);
    // Sets the session name so the listener's progress and completion callbacks for this copy
    // carry this file's name.
    session.setName(file.getName());
    try
    {
      session.sendStream(input, input.available());
      reply = session.exchange(ack);
      session.checkReply(reply);
    }
    finally
    {
      // Closes the file stream even when sending or the reply check throws.
      IOTools.close(input);
    }
  }


  private static char[] unscramble(String s)
  {
    char[] cArr = s.toCharArray();
    if (cArr.length == 1)
      cArr[0] ^= 39;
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
          c ^= 99;
          break;
        case 1:
          c ^= 23;
          break;
        case 2:
          c ^= 31;
          break;
        case 3:
          c ^= 30;
          break;
        default:
          c ^= 39;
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
