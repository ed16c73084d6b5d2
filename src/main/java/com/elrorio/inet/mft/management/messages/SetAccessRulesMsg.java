/*
 * Manager message that carries a domain name and an array of IP access rules. createOutgoing
 * obtains a new id by firing a GetIdRequest on the same connection context, then calls the
 * constructor. Incoming messages instead receive their id from the Assembler's restore. The
 * constructor runs Assert.notNull on both fields. accept dispatches to SetAccessRulesMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetAccessRulesMsg
    extends ManagerMsg {

  private final String domainName;
  /**
   * Kept as the array the caller passed in, and getRules returns that same array, so later changes
   * to it by the caller are visible in the message.
   */
  private final IPAccessRule[] rules;

  /**
   * Key for decodeString, taken by index mod 5.
   */
  private static final char[] ROUND_CHARS = {96, 72, 116, 8, 8};

  /**
   * Built when the class loads, after ROUND_CHARS has been set.
   */
  private static final String[] strings = {
    decodeString(prepareChars("")), decodeString(prepareChars(""))
  };

  public static SetAccessRulesMsg createOutgoing(ConnectionContext connectionContext, String domainName, IPAccessRule[] rules) {
    // Firing the request happens before construction, so each outgoing message costs one id
    // round-trip.
    return new SetAccessRulesMsg(connectionContext, new GetIdRequest(connectionContext).fire().getId(), domainName, rules);
  }

  public SetAccessRulesMsg(ConnectionContext connectionContext, long id, String domainName, IPAccessRule[] rules) {
    super(connectionContext, id);
    // The domain name is checked before the rules, so a null domain name is reported first.
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(rules);
    this.rules = rules;
  }

  public String getDomainName() {
    return domainName;
  }

  public IPAccessRule[] getRules() {
    return rules;
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    // The id is appended to a table prefix, so id 3 gives the prefix followed by 3.
    return strings[0] + id;
  }

  /**
   * The handler must implement SetAccessRulesMsg$Handler, or the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler eventHandler) {
    ((SetAccessRulesMsg$Handler) eventHandler).handle(this);
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    // Only a single-character input is XORed with the last key entry here.
    if (chars.length == 1)
      chars[0] = (char) (chars[0] ^ 8);
    return chars;
  }

  // XORs each char with a repeating five-char key
  private static String decodeString(char[] chars) {
    // Rewrites the caller's array in place, then interns the resulting String.
    for (int i = 0, n = chars.length; i < n; i++)
      chars[i] = (char) (chars[i] ^ ROUND_CHARS[i % ROUND_CHARS.length]);
    return new String(chars).intern();
  }
}
