/*
 * Serialises SetAuthenticationServiceMsg as a domain name followed by a service descriptor. store
 * writes the name with ByteArrayCodec.writeString using domainKey, then the descriptor via
 * XmlObjectAssembler. restore reads the two in the same order and with the same key, then builds
 * the message with the supplied context and id. Both methods must keep this order and key in step.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAuthenticationServiceMsg$Assembler
    implements ManagerMsgAssembler {

  public int getMessageType() {
    // Fixed type code, returned together with getMessageClass.
    return 131;
  }

  public Class getMessageClass() {
    return SetAuthenticationServiceMsg.class;
  }

  public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
    SetAuthenticationServiceMsg msg = (SetAuthenticationServiceMsg) managerMsg;
    // Writing the name first matches restore, which reads the name before the descriptor.
    ByteArrayCodec.writeString(msg.getDomainName(), domainKey, outputStream);
    XmlObjectAssembler.store(msg.getDescriptor(), outputStream);
  }

  public ManagerMsg restore(ConnectionContext connectionContext, long id, InputStream inputStream) throws IOException {
    // Uses the same domainKey that store used for writing.
    String domainName = ByteArrayCodec.readString(inputStream, domainKey);
    // The cast throws ClassCastException if the stream holds something other than a
    // ServiceDescriptor.
    ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
    return new SetAuthenticationServiceMsg(connectionContext, id, domainName, descriptor);
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    // A one-character input gets an extra XOR with the last key entry; other lengths pass through
    // unchanged.
    if (chars.length == 1)
      chars[0] = (char) (chars[0] ^ 29);
    return chars;
  }

  // XORs each char with a repeating five-char key
  private static String decodeString(char[] chars) {
    // Changes the array in place; for example, index 9 uses key entry 4.
    for (int i = 0, n = chars.length; i < n; i++)
      chars[i] = (char) (chars[i] ^ ROUND_CHARS[i % ROUND_CHARS.length]);
    return new String(chars).intern();
  }

  /**
   * Must stay above domainKey, whose initialiser reads it through decodeString during static
   * initialisation.
   */
  private static final char[] ROUND_CHARS = {122, 126, 96, 46, 29};
  private static final String domainKey = decodeString(prepareChars(""));
}
