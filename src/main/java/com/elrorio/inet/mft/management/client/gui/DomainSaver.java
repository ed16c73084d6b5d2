/*
 * Stores a domain descriptor by running a StoreDomainTask as a ManagedTask with a localized title.
 * save starts the task and then checks success, so a failed store surfaces as a Throwable from
 * save.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreDomainTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainSaver extends ManagedTask {

  private static final String titleKey = xorDecode(toXorChars(""));

  public DomainSaver(EventContext context, DomainDescriptor descriptor) {
    // The title key is resolved to its text through StringResource when the saver is built.
    super(context, new StringResource(context, titleKey).toString(), new StoreDomainTask(context, descriptor));
  }

  /**
   * start must come before assertSuccess, since the check reads the outcome of the run.
   */
  public void save() throws Throwable {
    start();
    assertSuccess();
  }

  /**
   * Only a one-character array is changed here, XORed with 94.
   */
  private static char[] toXorChars(String s){
    char[] chars=s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=94;
    }
    return chars;
  }

  // Reverses the XOR encoding of string constants.
  private static String xorDecode(char[] chars) {
    // Each char is XORed with one of five key values, chosen by its index mod 5.
    for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
      chars[i] ^= switch (i % 5) {
        case 0: yield 53;
        case 1: yield 49;
        case 2: yield 14;
        case 3: yield 112;
        case 4: yield 94;
        default: yield 0;
      };
    }
    return new String(chars).intern();
  }

}
