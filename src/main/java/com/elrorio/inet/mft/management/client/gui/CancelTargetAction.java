/*
 * Context action that, when fired, tells its DomainTreeItem to restore its description. The
 * holder, required at construction, is the only state kept, and the action's name and description
 * come from the two entries of the names array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CancelTargetAction extends ContextAction {

  /**
   * Index 0 becomes the action name and index 1 its description in the constructor.
   */
  private static final String[] names = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

  private final DomainTreeItem holder;

  public CancelTargetAction(EventContext context, DomainTreeItem holder) {
    super(context, names[0], names[1]);
    // Checked before the field is set, because actionPerformed calls the holder without a null
    // check.
    Assert.notNull(holder);
    this.holder = holder;
  }

  public void actionPerformed(ActionEvent e) {
    holder.restoreDescription();
  }

  // First step of decoding a masked resource key.
  private static char[] decodeChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1) {
      // A one-character key gets an extra XOR here before the rotating pass; other lengths are
      // returned as they are.
      chars[0] ^= 0x64;
    }
    return chars;
  }

  // XORs each character with a five-value rotating key.
  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 0x29 : (i % 5 == 1 ? 0x32 : (i % 5 == 2 ? 0x7D : (i % 5 == 3 ? 0x32 : 0x64)))));
    }
    return new String(chars).intern();
  }
}
