package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying a file handle.
 */
public class FileHandleMessage2 extends BaseResponse implements Versioned {
  public static final int TYPE_ID = 8;

  private final byte[] handle;

  private static final String[] decodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };

  /**
   * Reads a handle message from the supplied stream.
   *
   * @param stream   the stream to read data from
   * @param encoding the encoding to use when reading data
   * @return the handle message that was read
   * @throws java.io.IOException if an I/O error occurs
   */
  public static BaseResponse readFrom(InputStream stream,
                                      String encoding) throws IOException {
    long index = LongCodec.readId(stream);
    byte[] handle = ByteArrayCodec.readBytes(stream);

    BaseResponse message = new FileHandleMessage2(handle);
    message.setRequestId(index);
    return message;
  }

  /**
   * Creates an instance of the message.
   *
   * @param handle the handle to store, cannot be <code>null</code>
   */
  public FileHandleMessage2(byte[] handle) {
    super(TYPE_ID);
    Assert.notNull(handle);
    this.handle = handle;
  }

  /**
   * Returns the <code>handle</code> value.
   *
   * @return the <code>handle</code> value.
   */
  public byte[] getHandle() {
    return handle;
  }

  /**
   * Writes the message data to the specified stream.
   *
   * @param stream   the stream to write to
   * @param encoding the encoding to use when writing data
   * @throws java.io.IOException if an I/O error occurs
   */
  @Override
  public void writeTo(OutputStream stream, String encoding) throws IOException {
    super.writeTo(stream, encoding);

    ByteArrayCodec.writeBytes(handle, stream);
  }

  /**
   * Delegates processing to the passed visitor.
   *
   * @return the result of the visitor
   * @throws java.io.IOException if an I/O error occurs
   */
  public BaseResponse accept(RequestVisitor visitor) throws IOException {
    Assert.notNull(visitor);
    return visitor.visit(this);
  }

  /**
   * Returns a string representation of the object.
   *
   * @return the object represented as a string
   */
  @Override
  public String toString() {
    boolean stop = MessageFlags.shortCircuit;
    StringBuffer buffer = new StringBuffer(decodedStrings[0]);
    buffer.append(decodedStrings[1]);

    for (int i = 0; i < handle.length; i++) {
      buffer.append(handle[i]);
      if (i < handle.length - 1) {
        buffer.append(' ');
      }
      if (stop) {
        break;
      }
    }
    return buffer.toString();
  }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 25);
        }
        return chars;
    }

    // XOR with a key that cycles over five values
    private static String decodeString(char[] chars) {
        char[] obfuscatedStringChars = chars;
        int length = obfuscatedStringChars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 29; break;
                case 1: key = 30; break;
                case 2: key = 88; break;
                case 3: key = 17; break;
                default: key = 25; break;
            }
            obfuscatedStringChars[i] = (char)(obfuscatedStringChars[i] ^ key);
        }
        return (new String(obfuscatedStringChars)).intern();
    }
}
