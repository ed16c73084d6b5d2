package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Frames requests on a connection. send finds the codec registered under the request's class,
 * writes a header slot, the codec id byte and the payload into a reusable buffer, then goes back
 * to fill the slot with the payload length. receive reads the length, buffers that many bytes, and
 * dispatches on the id byte to the codec registered under that Integer. Reads and writes lock
 * separate buffers, so one send and one receive can overlap while two sends cannot.
 */
public class MessageCodec3 {

  private static final int HEADER_SIZE = 4;
  private static final int BUFFER_SIZE = 256;
  /**
   * Upper bound on an incoming frame length. receive rejects anything larger before reading the
   * body.
   */
  private static final int MAX_FRAME_SIZE = 64 * 1024;

  private final Buffer readBuffer = new Buffer(BUFFER_SIZE);
  private final Buffer writeBuffer = new Buffer(BUFFER_SIZE);

  private final BufferInputStream readStream = new BufferInputStream(readBuffer);
  private final BufferOutputStream writeStream = new BufferOutputStream(writeBuffer);

  private static final String[] strings = new String[]{
    decodeString(prepareChars("")),
    decodeString(prepareChars(""))
  };

  /**
   * The length covers everything after the header. For example, an id byte plus 9 payload bytes
   * leaves the buffer at 14 bytes, and the written length is 10. A request class with no
   * registered codec throws IOException.
   */
  public void send(AbstractTimeoutRequest request) throws IOException {
    synchronized (writeBuffer) {
      MessageCodec4 handler = (MessageCodec4) request.getConnection().getAttribute(request.getClass());
      if (handler != null) {
        writeBuffer.reset();
        writeBuffer.setLength(HEADER_SIZE);               // leave room for length

        writeStream.setIndex(HEADER_SIZE);
        UnsignedByte.writeByte(handler.getId(), writeStream);       // handler id
        handler.write(request, writeStream);

        writeStream.reset();
        // writeStream.reset moves writing back to the start, so this fills the reserved header
        // bytes instead of appending.
        LongCodec.writeLong(writeBuffer.getLength() - HEADER_SIZE, writeStream);  // write frame length

        OutputStream out = request.getConnection().getConnection().getOutputStream();
        out.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());  // write whole frame
        out.flush();

      } else {
        throw new IOException(strings[0]);
      }
    }
  }

  /**
   * A negative size or one above MAX_FRAME_SIZE throws IOException before any buffer work. Ids
   * without a registered codec fall to the default path below.
   */
  public AbstractTimeoutRequest receive(ServiceContext connection) throws IOException {
    synchronized (readBuffer) {
      InputStream in = connection.getConnection().getInputStream();
      int size = (int) LongCodec.readLong(in);
      if ((size < 0) || (size > MAX_FRAME_SIZE)) {
        throw new IOException(strings[1] + size);
      }

      // read frame body
      readBuffer.reset();
      IOTools.read(readBuffer, size, in);

      // read request
      readStream.reset();
      int requestType = UnsignedByte.readByte(readStream);
      MessageCodec4 handler = (MessageCodec4) connection.getAttribute(new Integer(requestType));
      if (handler != null) {
        return handler.read(connection, readStream);
      }

      // default handler
      int type = (int) LongCodec.readLong(readStream);
      // The raw buffer is passed with a fixed start offset and the matching shortened length, plus
      // the id byte and the type read just above.
      return new ChannelDataMessage(connection, type, requestType, readBuffer.getBuffer(), 5, readBuffer.getLength() - 5);
    }
  }

  private static char[] prepareChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 'A';
    return cs;
  }

  private static String decodeString(char[] cs) {
    for (int i = 0, n = cs.length; i < n; i++) {
      cs[i] ^= switch (i % 5) {
        case 0 -> 'S';
        case 1 -> '&';
        case 2 -> '\031';
        case 3 -> 'E';
        default -> 'A';
      };
    }
    return new String(cs).intern();
  }
}
