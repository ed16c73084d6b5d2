package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Command with a name and a parameters string.
 */
public final class ProtocolCommand extends CountedMessage {

  // Fields

  private static final String strings[] = {
    decryptString(prepareChars("")),
    decryptString(prepareChars(""))
  };

  // Constructors

  /**
   * Create a new ProtocolCommand object.
   *
   * @param context a ConnectionContext object.
   */
  public ProtocolCommand(ConnectionContext context) {
    super(context);
  }

  /**
   * Get command name.
   *
   * @return a String object representing command name.
   */
  @Override
  public String getName() {
    return strings[0];
  }

  /**
   * Get command arguments.
   *
   * @return a String object representing command arguments.
   */
  @Override
  public String getParametersString() {
    return strings[1] + this.count;
  }

  /**
   * Accepts MessageHandler3 calling the handle4 method.
   *
   * @param handler an EventHandler object.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((MessageHandler3) handler).handle4(this);
  }

  // Private

  private static char[] prepareChars(String s) {
     char[] chars = s.toCharArray();
     if (chars.length == 1) chars[0] ^= 0x22;
     return chars;
  }

  // Removes the XOR mask from a string constant.
  private static String decryptString(char[] chars) {
     int len = chars.length;
     char[] result = chars;
     for (int i = 0; i < len; i++) {
        result[i] ^= (i % 5) == 0 ? 0x76 :
                     (i % 5) == 1 ? 0x4b :
                     (i % 5) == 2 ? 0x3f :
                     (i % 5) == 3 ? 0x36 :
                                    0x22;
     }
     return (new String(result)).intern();
  }

}
