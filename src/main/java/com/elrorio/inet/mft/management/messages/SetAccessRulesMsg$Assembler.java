/*
 * Serialises SetAccessRulesMsg as two consecutive parts. store first writes the domain name with
 * ByteArrayCodec.writeString under domainKey, then the rules array through XmlObjectAssembler.
 * restore reads them back in the same order, using the same domainKey, and rebuilds the message
 * with the caller's context and id. Swapping the order in only one of the two methods would
 * misread the stream.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAccessRulesMsg$Assembler
    implements ManagerMsgAssembler {

  public int getMessageType() {
    // Fixed type code, paired with getMessageClass for this message kind.
    return 92;
  }

  public Class getMessageClass() {
    return SetAccessRulesMsg.class;
  }

  public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
    SetAccessRulesMsg msg = (SetAccessRulesMsg) managerMsg;
    // The domain name must come first; restore reads it before the rules.
    ByteArrayCodec.writeString(msg.getDomainName(), domainKey, outputStream);
    XmlObjectAssembler.store(msg.getRules(), outputStream);
  }

  public ManagerMsg restore(ConnectionContext connectionContext, long id, InputStream inputStream) throws IOException {
    // readString must use the same domainKey that store passed to writeString.
    String domainName = ByteArrayCodec.readString(inputStream, domainKey);
    // The cast throws ClassCastException if the restored object is not an IPAccessRule array.
    IPAccessRule[] rules = (IPAccessRule[]) XmlObjectAssembler.restore(inputStream);
    return new SetAccessRulesMsg(connectionContext, id, domainName, rules);
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    // Only a one-character input gets this extra XOR with the last key entry.
    if (chars.length == 1)
      chars[0] = (char) (chars[0] ^ 61);
    return chars;
  }

  // XORs each char with a repeating five-char key
  private static String decodeString(char[] chars) {
    // Modifies the passed array in place; for example, index 6 uses key entry 1.
    for (int i = 0, n = chars.length; i < n; i++)
      chars[i] = (char) (chars[i] ^ ROUND_CHARS[i % ROUND_CHARS.length]);
    return new String(chars).intern();
  }

  /**
   * Declared before domainKey, so it is set when domainKey's initialiser calls decodeString;
   * moving it below would leave it null.
   */
  private static final char[] ROUND_CHARS = {119, 2, 71, 17, 61};
  private static final String domainKey = decodeString(prepareChars(""));
}
