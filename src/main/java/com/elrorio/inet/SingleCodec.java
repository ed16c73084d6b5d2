package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for the SubsystemRequest message.
 */
public final class SingleCodec implements MessageCodec {

  // Fields

  private static final String strings[] = {
    decryptString(prepareChars("")),
    decryptString(prepareChars("")),
    decryptString(prepareChars(""))
  };

  // Constructors
   
  /**
   * Create a new SingleCodec object.
   */
  public SingleCodec() {}

  // MessageCodec implementation

  /**
   * Get tagged message id.
   *
   * @return a String object representing tagged message id.
   */
  public String getName() {
     return strings[0];
  }

  /**
   * Get message class of this codec.
   * 
   * @return a Class object representing message class.
   */
  public Class getMessageClass() {
     return SubsystemRequest.class;
  }

  /**
   * Get message tag.
   *
   * @return a String object representing message tag.
   */
  public String getHelp() {
     return strings[1];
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
     SubsystemRequest request = (SubsystemRequest) message;
     ProtocolIO.writeToken(getName(), strings[2], false, false, stream);
     ProtocolIO.writeToken(request.getValue(), strings[2], false, true, stream);
  }

  /**
   * Read tagged message from a specified stream.
   *
   * @param context a ConnectionContext object representing basic communication channel.
   * @param stream an InputStream object to read from.
   */
  public BaseRequest read(ServiceContext context, InputStream stream) throws IOException {
     if (!ProtocolIO.readToken(stream, false, strings[2]).equalsIgnoreCase(getName())) {
        return null;
     }
     String value = ProtocolIO.readToken(stream, true, strings[2]);
     return new SubsystemRequest(context, value);
  }

  // Private

  private static char[] prepareChars(String s) {
     char[] chars = s.toCharArray();
     if (chars.length == 1) chars[0] ^= 0x1f;
     return chars;
  }

  // Removes the XOR mask from a string constant.
  private static String decryptString(char[] chars) {
     int len = chars.length;
     char[] result = chars;
     for (int i = 0; i < len; i++) {
        result[i] ^= (i % 5) == 0 ? 0x55 :
                     (i % 5) == 1 ? 0x33 :
                     (i % 5) == 2 ? 0x7f :
                     (i % 5) == 3 ? 0x65 :
                                    0x1f;
     }
     return (new String(result)).intern();
  }

}
