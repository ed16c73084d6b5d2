package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request to move or rename a file.
 */
public class RenameMessage extends BaseResponse implements Versioned {
  public static final int TYPE_ID = 18;

  private final String oldPath;
  private final String newPath;
  private static final String[] decodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };

  public static boolean trace = false;

  /**
   * Reads a rename message from the supplied stream.
   * 
   * @param stream
   *          the stream to read data from
   * @param encoding
   *          the encoding used when reading data
   * @return the message that was read
   * @throws IOException
   *           if an I/O error occurs
   */
  public static BaseResponse readFrom(InputStream stream, String encoding) throws IOException {
    boolean proceed = trace;
    long index = LongCodec.readId(stream);
    String oldPath = ByteArrayCodec.readString(stream, encoding);
    String newPath = ByteArrayCodec.readString(stream, encoding);

    BaseResponse message = new RenameMessage(oldPath, newPath);
    message.setRequestId(index);
    if (AbstractEvent.dispatchDepth != 0) {
      trace = !proceed;
    }
    return message;
  }

  /**
   * Creates an instance of the object.
   * 
   * @param oldPath
   *          the old pathname, cannot be <code>null</code>
   * @param newPath
   *          the new pathname, cannot be <code>null</code>
   */
  public RenameMessage(String oldPath, String newPath) {
    super(RenameMessage.TYPE_ID);
    Assert.notNull(oldPath);
    Assert.notNull(newPath);
    this.oldPath = oldPath;
    this.newPath = newPath;
  }

  /**
   * Returns the old path value.
   * 
   * @return the old path value
   */
  public String getOldPath() {
    return oldPath;
  }

  /**
   * Returns the new path value.
   * 
   * @return the new path value
   */
  public String getNewPath() {
    return newPath;
  }

  /**
   * Writes the request data to the specified stream.
   * 
   * @param stream
   *          the stream to write to
   * @param encoding
   *          the encoding to use when writing data
   */
  @Override
  public void writeTo(OutputStream stream, String encoding) throws IOException {
    super.writeTo(stream, encoding);
    ByteArrayCodec.writeString(oldPath, encoding, stream);
    ByteArrayCodec.writeString(newPath, encoding, stream);
  }

  /**
   * Delegates processing to the passed visitor.
   * 
   * @return the result of the visitor
   */
  public BaseResponse accept(RequestVisitor visitor) throws IOException {
    Assert.notNull(visitor);
    return ((MessageVisitor2) visitor).visit(this);
  }

  /**
   * Returns a string representation of the object.
   * 
   * @return the object represented as a string
   */
  @Override
  public String toString() {
    boolean proceed = trace;
    StringBuffer buffer = new StringBuffer();
    buffer.append(decodedStrings[0]);
    buffer.append(decodedStrings[1]).append(oldPath);
    buffer.append(decodedStrings[2]).append(newPath);
    String str = buffer.toString();
    if (proceed) {
      AbstractEvent.dispatchDepth++;
    }
    return str;
  }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 41);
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
                case 0: key = 57; break;
                case 1: key = 37; break;
                case 2: key = 52; break;
                case 3: key = 68; break;
                default: key = 41; break;
            }
            obfuscatedStringChars[i] = (char)(obfuscatedStringChars[i] ^ key);
        }
        return (new String(obfuscatedStringChars)).intern();
    }
}
