/*
 * Wraps a StoreAccountTask that saves one account for a named service in a ManagedTask titled from
 * a string resource resolved through the event context. execute calls start and then
 * assertSuccess, in that order, and declares Throwable; EditAccountAction catches whatever it
 * throws and reports it as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class AccountUpdateTask extends ManagedTask {

  /**
   * Resolved once when the class loads and shared by every instance; only the key is stored here,
   * and the constructor looks up the displayed text.
   */
  private static final String titleResource = decodeString(prepareChars(""));

  public AccountUpdateTask(EventContext context, String serviceName, Account account) {
    super(context, new StringResource(context, titleResource).toString(), new StoreAccountTask(context, serviceName, account));
  }

  public void execute() throws Throwable {
    start();
    assertSuccess();
  }

  // First step of decoding a masked resource key.
  private static char[] prepareChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1) {
      // Only a one-character key gets this extra XOR; empty and longer keys go to decodeString
      // unchanged.
      chars[0] ^= 0x76;
    }
    return chars;
  }

  // XORs each character with a five-value rotating key.
  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 0x10 : (i % 5 == 1 ? 0x17 : (i % 5 == 2 ? 0x60 : (i % 5 == 3 ? 0x3D : 0x76)))));
    }
    // Interning makes equal decoded keys share one String instance.
    return new String(chars).intern();
  }
}
