/*
 * A context action whose name and description come from its two labels. When performed, it tells
 * the given DomainTriggersPanel to save its triggers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class SaveTriggersAction extends ContextAction {

  /**
   * Index 0 and index 1 are passed in the positions where the other actions pass their name and
   * description keys.
   */
  private static final String[] labels = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
  };

  private final DomainTriggersPanel panel;

  public SaveTriggersAction(EventContext context, DomainTriggersPanel panel) {
    super(context, labels[0], labels[1]);
    Assert.notNull(panel);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent actionEvent) {
    // Saving runs in the panel itself; any exception it throws is not caught here.
    panel.saveTriggers();
  }

  /**
   * Only a one-character array is changed here, XORed with 95.
   */
  private static char[] toXorChars(String s){
    char[] chars=s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=95;
    }
    return chars;
  }

  // Reverses the XOR encoding of string constants.
  private static String xorDecode(char[] chars) {
    // Each char is XORed with one of five key values, chosen by its index mod 5; for example,
    // index 8 uses the index-3 key 101.
    for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
      chars[i] ^= switch (i % 5) {
        case 0: yield 4;
        case 1: yield 52;
        case 2: yield 28;
        case 3: yield 101;
        case 4: yield 95;
        default: yield 0;
      };
    }
    return new String(chars).intern();
  }

}
