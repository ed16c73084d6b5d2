/*
 * A context action whose label and description are two decoded constants. Performing it only asks
 * the given PasswordServicePanel to save its descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegatingAction
    extends ContextAction {

  private final PasswordServicePanel target;
  /**
   * Index 0 becomes the action name and index 1 its description. Both are decoded once, when the
   * class is initialized.
   */
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public DelegatingAction(EventContext context, PasswordServicePanel target) {
    super(context, strings[0], strings[1]);
    Assert.notNull(target);
    this.target = target;
  }

  public void actionPerformed(ActionEvent e) {
    target.saveDescriptor();
  }

  // XOR-decodes a string constant with a five-value rotating key.
  private static String decodeString(char[] s) {
    int n = s.length;
    char[] a = s;
    // The key for each char is picked by its index modulo 5: indices 0 to 3 use their own
    // constants and index 4 uses the default, so the key pattern repeats every five chars. The
    // input array is changed in place.
    for (int i = 0; n > i; ++i) {
      switch (i % 5) {
        default:
          a[i] = (char) (a[i] ^ 121);
          break;
        case 0:
          a[i] = (char) (a[i] ^ 67);
          break;
        case 1:
          a[i] = (char) (a[i] ^ 40);
          break;
        case 2:
          a[i] = (char) (a[i] ^ 54);
          break;
        case 3:
          a[i] = (char) (a[i] ^ 43);
      }
      n = n;
    }
    return new String(a).intern();
  }

  /**
   * A one-char input is XORed here with the same value as the default case, then again by
   * decodeString with the index-0 key.
   */
  private static char[] decodeChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 0x79);
    }
    return c;
  }
}
