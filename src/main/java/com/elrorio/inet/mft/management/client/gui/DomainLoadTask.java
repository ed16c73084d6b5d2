/*
 * Runs a DomainLister as a ManagedTask whose title comes from a string resource, and exposes the
 * domains it found. runAndCheck starts the task and then calls assertSuccess, which can throw, so
 * getDomains should be read after runAndCheck returns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainLister;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainLoadTask
    extends ManagedTask {

  /**
   * Decoded once at class initialization; it is used as the key of the StringResource that gives
   * the task title.
   */
  private static final String titleKey = decodeString(decodeChars(""));

  public DomainLoadTask(EventContext context) {
    super(context, new StringResource(context, titleKey).toString(), true, new DomainLister(context));
  }

  public DomainDescriptor[] getDomains() {
    // Casts the inherited task field back to the DomainLister handed to the constructor.
    return ((DomainLister) task).getDomains();
  }

  public DomainLoadTask runAndCheck()
      throws Throwable {
    start();
    assertSuccess();
    return this;
  }

  // XOR-decodes a string constant with a five-value rotating key.
  private static String decodeString(char[] s) {
    int n = s.length;
    char[] a = s;
    for (int i = 0; n > i; ++i) {
      switch (i % 5) {
        default:
          a[i] = (char) (a[i] ^ 27);
          break;
        case 0:
          a[i] = (char) (a[i] ^ 54);
          break;
        case 1:
          a[i] = (char) (a[i] ^ 97);
          break;
        case 2:
          a[i] = (char) (a[i] ^ 85);
          break;
        case 3:
          a[i] = (char) (a[i] ^ 78);
      }
      n = n;
    }
    return new String(a).intern();
  }

  private static char[] decodeChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 0x1b);
    }
    return c;
  }
}
