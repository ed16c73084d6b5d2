/*
 * Manager message that pairs a domain name with a service descriptor for the authentication
 * service. Outgoing instances come from createOutgoing, which fetches a fresh id by firing a
 * GetIdRequest on the connection context. Incoming instances are built by the Assembler with an id
 * read by its caller. The constructor runs Assert.notNull on both fields. accept passes the
 * message to SetAuthenticationServiceMsg$Handler, and the name and parameter text come from a
 * static table decoded at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetAuthenticationServiceMsg
    extends ManagerMsg {

  private final String domainName;
  /**
   * Kept as given and returned as the same reference by getDescriptor.
   */
  private final ServiceDescriptor descriptor;

  /**
   * Key for decodeString, cycled by index mod 5.
   */
  private static final char[] ROUND_CHARS = {8, 94, 127, 112, 19};

  /**
   * Initialised after ROUND_CHARS, which decodeString needs.
   */
  private static final String[] strings = {
    decodeString(prepareChars("")), decodeString(prepareChars(""))
  };

  public static SetAuthenticationServiceMsg createOutgoing(ConnectionContext connectionContext, String domainName, ServiceDescriptor descriptor) {
    // The id request completes before the constructor runs, so its null checks happen only after
    // an id has been used.
    return new SetAuthenticationServiceMsg(connectionContext, new GetIdRequest(connectionContext).fire().getId(), domainName, descriptor);
  }

  public SetAuthenticationServiceMsg(ConnectionContext connectionContext, long id, String domainName, ServiceDescriptor descriptor) {
    super(connectionContext, id);
    // The domain name is checked first, so a null name is reported before a null descriptor.
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getDomainName() {
    return domainName;
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    // The id is appended to a table prefix, so id 12 gives the prefix then 12.
    return strings[1] + id;
  }

  /**
   * The handler must implement SetAuthenticationServiceMsg$Handler, otherwise the cast throws
   * ClassCastException.
   */
  @Override
  protected void accept(EventHandler eventHandler) {
    ((SetAuthenticationServiceMsg$Handler) eventHandler).handle(this);
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    // Only a single-character input receives this extra XOR with the last key entry.
    if (chars.length == 1)
      chars[0] = (char) (chars[0] ^ 19);
    return chars;
  }

  // XORs each char with a repeating five-char key
  private static String decodeString(char[] chars) {
    // Alters the given array in place and returns an interned String.
    for (int i = 0, n = chars.length; i < n; i++)
      chars[i] = (char) (chars[i] ^ ROUND_CHARS[i % ROUND_CHARS.length]);
    return new String(chars).intern();
  }
}
