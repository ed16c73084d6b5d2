/*
 * Managed task that wraps a KickUserTask for the given user and service, passing the logout flag
 * through. Its title is looked up from the string resources. runAndWait starts the task and then
 * asserts success, so a failure recorded by the task comes back to the caller as a thrown
 * Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.KickUserTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ProgressTask extends ManagedTask {

  public ProgressTask(EventContext context, String username, String service, boolean logout) {
    // The title is resolved through the context while the task is built, before super receives it.
    super(context, new StringResource(context, titleKey).toString(), new KickUserTask(context, username, service, logout));
  }

  /**
   * assertSuccess must follow start, since it reports the outcome of the run that start began.
   */
  public void runAndWait() throws Throwable {
    start();
    assertSuccess();
  }

  private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x60;
    }
    return chars;
  }

  // Reverses the XOR scrambling applied to the string constants.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 108;
          break;
        case 1:
          key = 69;
          break;
        case 2:
          key = 126;
          break;
        case 3:
          key = 115;
          break;
        default:
          key = 96;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String titleKey = decodeString(prepareChars(""));

}
