/*
 * Manager message that carries an array of database driver names. createOutgoing obtains a new id
 * by firing a GetIdRequest on the connection context. The Assembler supplies the id for incoming
 * messages. The constructor checks the array with Assert.notNull, but not its elements. accept
 * dispatches to SetDBDriversMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDBDriversMsg
    extends ManagerMsg {

  /**
   * Kept as the caller's array, and getDrivers returns that same array, so outside edits change
   * the message contents.
   */
  private final String[] drivers;

  /**
   * Key for decodeString, indexed by position mod 5; for example, character 8 uses entry 3.
   */
  private static final char[] ROUND_CHARS = {32, 21, 17, 77, 114};

  /**
   * Built at class load after ROUND_CHARS, which must be declared first.
   */
  private static final String[] strings = {decodeString(prepareChars("")), decodeString(prepareChars(""))};

  public static SetDBDriversMsg createOutgoing(ConnectionContext connectionContext, String[] drivers) {
    // One GetIdRequest round-trip happens per outgoing message.
    return new SetDBDriversMsg(connectionContext, new GetIdRequest(connectionContext).fire().getId(), drivers);
  }

  public SetDBDriversMsg(ConnectionContext connectionContext, long id, String[] drivers) {
    super(connectionContext, id);
    Assert.notNull(drivers);
    this.drivers = drivers;
  }

  public String[] getDrivers() {
    return drivers;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    // The id is appended to a table prefix, so id 5 gives the prefix then 5.
    return strings[1] + id;
  }

  /**
   * The handler must implement SetDBDriversMsg$Handler, or the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler eventHandler) {
    ((SetDBDriversMsg$Handler) eventHandler).handle(this);
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    // Only a one-character input is XORed with the last key entry here.
    if (chars.length == 1)
      chars[0] = (char) (chars[0] ^ 114);
    return chars;
  }

  // XORs each char with a repeating five-char key
  private static String decodeString(char[] chars) {
    // Rewrites the array in place; the interned result lets equal strings share one String
    // instance.
    for (int i = 0, n = chars.length; i < n; i++)
      chars[i] = (char) (chars[i] ^ ROUND_CHARS[i % ROUND_CHARS.length]);
    return new String(chars).intern();
  }
}
