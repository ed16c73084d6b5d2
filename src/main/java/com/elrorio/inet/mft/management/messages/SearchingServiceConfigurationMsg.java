/*
 * Wraps a searching-service configuration as a manager message bound to a connection context and
 * id. The constructor checks the configuration with Assert.notNull before keeping it. accept
 * dispatches to the matching Handler interface. getName and getParametersString read from a static
 * string table that is decoded once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SearchingServiceConfigurationMsg
    extends ManagerMsg {

  /**
   * Set once in the constructor; getConfiguration hands out this same reference, and the Assembler
   * writes it.
   */
  private final SearchingServiceConfiguration configuration;

  /**
   * Key for decodeString: character i uses entry i mod 5, so character 7 uses entry 2.
   */
  private static final char[] ROUND_CHARS = {25, 89, 77, 98, 124};

  /**
   * Filled during static initialisation in declaration order. ROUND_CHARS must stay above this
   * field, or decodeString would see it as null.
   */
  private static final String[] strings = {
    decodeString(prepareChars("")), decodeString(prepareChars(""))
  };

  public SearchingServiceConfigurationMsg(ConnectionContext connectionContext, long id, SearchingServiceConfiguration configuration) {
    super(connectionContext, id);
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public SearchingServiceConfiguration getConfiguration() {
    return configuration;
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    // The numeric id is appended to a table prefix, so id 42 yields that prefix followed by 42.
    return strings[0] + id;
  }

  /**
   * Double dispatch: the handler must implement SearchingServiceConfigurationMsg$Handler, or the
   * cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler eventHandler) {
    ((SearchingServiceConfigurationMsg$Handler) eventHandler).handle(this);
  }

  /**
   * A one-character input is first XORed with the last key entry; empty or longer input passes
   * through unchanged.
   */
  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] = (char) (chars[0] ^ 124);
    return chars;
  }

  // XORs each char with a repeating five-char key
  private static String decodeString(char[] chars) {
    // Works in place, so the array passed in is modified; intern makes equal results share one
    // String instance.
    for (int i = 0, n = chars.length; i < n; i++)
      chars[i] = (char) (chars[i] ^ ROUND_CHARS[i % ROUND_CHARS.length]);
    return new String(chars).intern();
  }
}
