package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for the ExecRequest message.
 */
public final class NameCodec implements MessageCodec {

  // Fields

  private static final String strings[] = {
    decryptString(prepareChars("")),
    decryptString(prepareChars("")),
    decryptString(prepareChars(""))
  };

  // Constructors
   
  /**
   * Create a new NameCodec object.
   */
  public NameCodec() {}

  // MessageCodec implementation

  /**
   * Get tagged message id.
   *
   * @return a String object representing tagged message id.
   */
  public String getName() {
     return strings[1];
  }

  /**
   * Get message class of this codec.
   * 
   * @return a Class object representing message class.
   */
  public Class getMessageClass() {
     return ExecRequest.class;
  }

  /**
   * Get message tag.
   *
   * @return a String object representing message tag.
   */
  public String getHelp() {
     return strings[2];
  }

  /**
   * Get message data type.
   * 
   * @return a boolean representing message data type.
   */
  public boolean isFeature() {
     return false;
  }

  /**
   * Write tagged message to an output stream.
   *
   * @param message a BaseRequest object representing message to be written.
   * @param stream an OutputStream object to write to.
   */
  public void write(BaseRequest message, OutputStream stream) throws IOException {
     ExecRequest request = (ExecRequest) message;
     ProtocolIO.writeToken(getName(), strings[0], false, false, stream);
     ProtocolIO.writeToken(request.getValue(), strings[0], false, true, stream);
  }

  /**
   * Read tagged message from a specified stream.
   *
   * @param context a ConnectionContext object representing basic communication channel.
   * @param stream an InputStream object to read from.
   */
  public BaseRequest read(ServiceContext context, InputStream stream) throws IOException {
     if (!ProtocolIO.readToken(stream, false, strings[0]).equalsIgnoreCase(getName())) {
        return null;
     }
     String value = ProtocolIO.readToken(stream, true, strings[0]);
     return new ExecRequest(context, value);
  }

  // Private

  private static char[] prepareChars(String s) {
     char[] chars = s.toCharArray();
     if (chars.length == 1) chars[0] ^= 0x15;
     return chars;
  }

  // Removes the XOR mask from a string constant.
  private static String decryptString(char[] chars) {
     int len = chars.length;
     char[] result = chars;
     for (int i = 0; i < len; i++) {
        result[i] ^= (i % 5) == 0 ? 0x56 :
                     (i % 5) == 1 ? 0x3f :
                     (i % 5) == 2 ? 0x3a :
                     (i % 5) == 3 ? 0x5a :
                                    0x15;
     }
     return (new String(result)).intern();
  }

}
