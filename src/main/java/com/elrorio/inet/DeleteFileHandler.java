package com.elrorio.inet;

/**
 * DeleteFileHandler binds itself to ChannelDataMessage and registers its
 * codec on the connection.
 * 
 */
public class DeleteFileHandler extends ChannelEofHandler {

  // Fields

  private static final MessageCodec4 codecs[];

  private static final String strings[] = {
    decryptString(prepareChars("")),
    decryptString(prepareChars(""))
  };

  static {
    codecs = new MessageCodec4[] {
      new LongIntBytesCodec()
    };
  }

  // Public

  /**
   * Bind this handler and register its codecs on the connection.
   * 
   * @param event a ConnectionEvent2 carrying the current connection.
   */
  @Override
  public void handle(ConnectionEvent2 event) {
    ServiceContext context = event.getConnection();
    context.bind(ChannelDataMessage.class, this);
    registerAll(context, codecs);
  }

  /**
   * Send status 8 to the client.
   * 
   * @param context the current connection context.
   * @param requestId a long used to match the request and the response.
   */
  @Override
  protected void sendEof(ServiceContext context, long requestId) {
    new BinaryDataRequest(context, requestId, 8, strings[1], strings[0]).execute();
  }

  // Private

  private static char[] prepareChars(String s) {
     char[] chars = s.toCharArray();
     if (chars.length == 1) chars[0] ^= 0x2d;
     return chars;
  }

  // Removes the XOR mask from a string constant.
  private static String decryptString(char[] chars) {
     int len = chars.length;
     char[] result = chars;
     for (int i = 0; i < len; i++) {
        result[i] ^= (i % 5) == 0 ? 0x53 :
                     (i % 5) == 1 ? 0x6f :
                     (i % 5) == 2 ? 0x09 :
                     (i % 5) == 3 ? 0x19 :
                                    0x2d;
     }
     return (new String(result)).intern();
  }

}
