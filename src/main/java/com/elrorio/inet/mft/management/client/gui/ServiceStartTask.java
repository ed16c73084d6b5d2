/*
 * Runs a ServiceDescriptorLoader for the given path as a ManagedTask whose title comes from a
 * string resource. runAndCheck starts it and then calls assertSuccess, so a failed load can
 * surface as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceDescriptorLoader;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ServiceStartTask
    extends ManagedTask {

  /**
   * Decoded once at class initialization and only used as the resource key for the title.
   */
  private static final String titleKey = decodeString(decodeChars(""));

  /**
   * Uses the ManagedTask constructor without the boolean flag that DomainLoadTask passes.
   */
  public ServiceStartTask(EventContext context, String path) {
    super(context, new StringResource(context, titleKey).toString(), new ServiceDescriptorLoader(context, path));
  }

  public void runAndCheck()
      throws Throwable {
    start();
    assertSuccess();
  }

  // XOR-decodes a string constant with a five-value rotating key.
  private static String decodeString(char[] s) {
    int n = s.length;
    char[] a = s;
    for (int i = 0; n > i; ++i) {
      switch (i % 5) {
        default:
          a[i] = (char) (a[i] ^ 30);
          break;
        case 0:
          a[i] = (char) (a[i] ^ 74);
          break;
        case 1:
          a[i] = (char) (a[i] ^ 19);
          break;
        case 2:
          a[i] = (char) (a[i] ^ 121);
          break;
        case 3:
          a[i] = (char) (a[i] ^ 21);
      }
      n = n;
    }
    return new String(a).intern();
  }

  private static char[] decodeChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 0x1e);
    }
    return c;
  }
}
