package com.elrorio.inet;

/**
 * Handles <code>CredentialsEvent</code> commands and reports their outcome
 * with a <code>BinaryDataRequest</code>.
 */
public class FailureAwareHandler extends RenameHandler {
  private static final MessageCodec4[] codecs = {
    new LongBytesPairCodec(), new LongIntBytesCodec()};

  private static final String[] decodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };

  /**
   * Registers all commands handled by the implementation.
   *
   * @param event the event used to register the handlers
   */
  @Override
  public void handle(ConnectionEvent2 event) {
    ServiceContext context = event.getConnection();
    context.bind(CredentialsEvent.class, this);
    registerAll(context, codecs);
  }

  /**
   * Sends a reply with status <code>0</code>.
   *
   * @param context the context to reply to
   * @param index   the index of the original command
   */
  @Override
  protected void reportSuccess(ServiceContext context, long index) {
    new BinaryDataRequest(context, index, 0,
                                  "", "").execute();
  }

  /**
   * Sends a failure reply: status <code>3</code> for a
   * <code>SecurityException</code>, otherwise status <code>4</code>.
   *
   * @param context the context to reply to
   * @param index   the index of the original command
   * @param error   the error that occurred
   */
  @Override
  protected void reportFailure(ServiceContext context, long index, Throwable
    error) {
    if (error instanceof SecurityException) {
      new BinaryDataRequest(context, index, 3,
                                    decodedStrings[1], decodedStrings[2]).send();
    }
    else {
      new BinaryDataRequest(context, index, 4,
                                    decodedStrings[0], decodedStrings[2]).send();
    }
  }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 94);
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
                case 0: key = 24; break;
                case 1: key = 112; break;
                case 2: key = 109; break;
                case 3: key = 117; break;
                default: key = 94; break;
            }
            obfuscatedStringChars[i] = (char)(obfuscatedStringChars[i] ^ key);
        }
        return (new String(obfuscatedStringChars)).intern();
    }
}
