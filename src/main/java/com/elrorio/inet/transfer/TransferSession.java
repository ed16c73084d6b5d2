/*
 * Wraps one connection for the length of a transfer: the constructor sends the request key on the
 * connection's channel, then messages travel through the codec registry and raw file data through
 * copy. send writes and flushes one message, receive reads one (null at end of stream), and
 * exchange does both in that order. sendStream and receiveStream copy a given number of bytes in
 * chunks sized by the buffer settings, reporting progress and elapsed time to the listener under
 * the current name. Tasks and message handlers share the other fields, such as base directory and
 * range, through the setters.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.NamedValue;
import com.elrorio.inet.NamedValue2;
import com.elrorio.inet.NullHandler;
import com.elrorio.inet.ProtocolMarker;
import com.elrorio.inet.RangeMessage;
import com.elrorio.inet.SshSessionChannel;
import com.elrorio.inet.session.SocketConnection2;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides context for message processors engaged in a transfer. Processors are allowed to access the
 * connection streams, message codec and transfer parameters via this class.
 */
public final class TransferSession
{

  /**
   * Buffer size value meaning the size is taken from the connection's stream settings instead: the
   * send size when sending a stream, the receive size when receiving one.
   */
  public static final int NO_LIMIT = 0;
  /**
   * Default base directory until setBaseDir is given an existing directory.
   */
  public static final File EMPTY_FILE = new File("");

  private File baseDir;
  private RangeMessage range;
  private int readBufferSize;
  private int writeBufferSize;
  private TransferListener listener;
  private CodecRegistry codec;
  private SocketConnection2 connection;
  private String name;

  public TransferSession(SocketConnection2 connection, String requestKey, CodecRegistry codec)
          throws IOException
  {
    Assert.notNull(connection);
    Assert.notNull(requestKey);
    Assert.notNull(codec);
    this.connection = connection;
    this.codec = codec;
    baseDir = EMPTY_FILE;
    name = "";
    readBufferSize = NO_LIMIT;
    writeBufferSize = NO_LIMIT;

    // Any failure while sending the request, including the channel not being an SshSessionChannel,
    // closes the connection and is rethrown as an IOException with the original message only.
    try
    {
      SshSessionChannel streams = (SshSessionChannel) this.connection.getStreams();
      streams.sendRequest(requestKey);
    }
    catch (Exception ex)
    {
      this.connection.close();
      throw new IOException(ex.getMessage());
    }
  }


  public File getBaseDir()
  {
    return baseDir;
  }


  public void setBaseDir(File baseDir)
  {
    // Accepts only an existing directory; null and plain files fail the assertion.
    Assert.isTrue(baseDir != null && baseDir.exists() && baseDir.isDirectory(), messages[1]);
    this.baseDir = baseDir;
  }


  public String getName()
  {
    return name;
  }


  public void setName(String name)
  {
    Assert.notNull(name);
    this.name = name;
  }


  public RangeMessage getRange()
  {
    return range;
  }


  public void setRange(RangeMessage range)
  {
    this.range = range;
  }


  public int getReadBufferSize()
  {
    return readBufferSize;
  }


  public void setReadBufferSize(int readBufferSize)
  {
    // Zero is accepted as NO_LIMIT; negative sizes fail the assertion.
    Assert.isTrue(readBufferSize > 0 || readBufferSize == NO_LIMIT, messages[0]);
    this.readBufferSize = readBufferSize;
  }


  public int getWriteBufferSize()
  {
    return writeBufferSize;
  }


  public void setWriteBufferSize(int writeBufferSize)
  {
    Assert.isTrue(writeBufferSize > 0 || writeBufferSize == NO_LIMIT, messages[0]);
    this.writeBufferSize = writeBufferSize;
  }


  public TransferListener getListener()
  {
    return listener;
  }


  public void setListener(TransferListener listener)
  {
    Assert.notNull(listener);
    this.listener = listener;
  }


  public InputStream getInputStream()
    throws IOException
  {
    return connection.getInputStream();
  }


  public OutputStream getOutputStream()
    throws IOException
  {
    return connection.getOutputStream();
  }


  public ProtocolMarker exchange(ProtocolMarker message)
    throws IOException
  {
    send(message);
    return receive();
  }


  public void send(ProtocolMarker message)
    throws IOException
  {
    codec.write(message, getOutputStream());
    // Flushes after every message so the peer gets it before this side blocks in receive.
    getOutputStream().flush();
  }


  public ProtocolMarker receive()
    throws IOException
  {
    return codec.read(getInputStream());
  }


  /**
   * Throws an IOException carrying the error text for error replies and for any reply which is not an acknowledgement.
   */
  public void checkReply(ProtocolMarker reply)
    throws IOException
  {
    // A null reply, as receive returns at end of stream, makes getClass throw NullPointerException
    // here rather than IOException.
    if (reply.getClass().equals(NamedValue.class))
      throw new IOException(((NamedValue) reply).getValue());
    else if (reply.getClass().equals(NamedValue2.class))
      throw new IOException(((NamedValue2) reply).getValue());
    else if (!reply.getClass().equals(NullHandler.class))
      throw new IOException(messages[2]);
  }


  public void close()
  {
    connection.close();
  }


  public void sendStream(InputStream input, long length)
    throws IOException
  {
    long mark = System.currentTimeMillis();
    copy(input, getOutputStream(), newReadBuffer(), length, true);
    mark = System.currentTimeMillis() - mark;
    // Reports the requested length, not the count actually copied, together with the copy time in
    // milliseconds.
    reportSent(length, mark);
  }


  public void receiveStream(OutputStream output, long length)
    throws IOException
  {
    long mark = System.currentTimeMillis();
    copy(getInputStream(), output, newWriteBuffer(), length, false);
    mark = System.currentTimeMillis() - mark;
    reportReceived(length, mark);
  }


  private void copy(InputStream input, OutputStream output, byte[] buffer, long length, boolean sending)
    throws IOException
  {
    int readLength;
    int bufferLength;
    long bytesCopied = 0L;
    long remainingLength;

    // Each read asks for no more than the bytes still owed: with an 8192-byte buffer and length
    // 20000, the reads request 8192, 8192, then 3616; with length 0 the loop never runs.
    bufferLength = buffer.length > length ? (int) length : buffer.length;
    // Ends when length bytes are copied or the input reports end of stream; a short input ends the
    // copy without an error.
    while ((bytesCopied < length) && ((readLength = input.read(buffer, 0, bufferLength)) > -1))
    {
      output.write(buffer, 0, readLength);
      bytesCopied += (long) readLength;
      remainingLength = length - bytesCopied;
      bufferLength = buffer.length > remainingLength ? (int) remainingLength : buffer.length;
      reportProgress(bytesCopied, length, sending);
    }
    output.flush();
  }


  private void reportProgress(long bytesCopied, long length, boolean sending)
  {
    // The listener starts null and only setListener fills it, so progress calls are skipped until
    // then.
    if (listener == null)
      return;
    if (sending)
      listener.sendProgress(name, bytesCopied, length);
    else
      listener.receiveProgress(name, bytesCopied, length);
  }


  private void reportSent(long length, long time)
  {
    if (listener != null)
      listener.sendCompleted(name, length, time);
  }


  private void reportReceived(long length, long time)
  {
    if (listener != null)
      listener.receiveCompleted(name, length, time);
  }


  private byte[] newReadBuffer()
  {
    // An explicit size wins; NO_LIMIT falls back to the connection's send buffer size.
    return new byte[(int) (readBufferSize == NO_LIMIT ? connection.getStreams().getSettings().getSendBufferSize() : readBufferSize)];
  }

  private byte[] newWriteBuffer()
  {
    return new byte[(int) (writeBufferSize == NO_LIMIT ? connection.getStreams().getSettings().getReceiveBufferSize() : writeBufferSize)];
  }

  private static char[] unscramble(String s)
  {
    char[] cArr = s.toCharArray();
    if (cArr.length == 1)
      cArr[0] ^= 53;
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
          c ^= 67;
          break;
        case 1:
          c ^= 123;
          break;
        case 2:
          c ^= 36;
          break;
        case 3:
          c ^= 64;
          break;
        default:
          c ^= 53;
      }
      cArr[i] = c;
    }
    return new String(cArr).intern();
  }

  private static final String[] messages = new String[]{
          descramble(unscramble("")),
          descramble(unscramble("")),
          descramble(unscramble(""))
  };

}
