/*
 * Context action that asks an AuthenticationServicePanel to revert its selection when triggered;
 * the revert logic itself belongs to the panel. The action's name and description are the two
 * entries of strings, passed to ContextAction in that order.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RevertSelectionAction extends ContextAction {

  public RevertSelectionAction(EventContext context, AuthenticationServicePanel form) {
    // strings is static, so it is filled when the class loads, before any constructor reads it.
    super(context, strings[0], strings[1]);
    // A null form fails here, so actionPerformed can call the panel without a check.
    Assert.notNull(form);
    target = form;
  }

  public void actionPerformed(ActionEvent event) {
    target.revertSelection();
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6a;
    }
    return chars;
  }

  // Reverses the XOR scrambling applied to the string constants.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 122;
          break;
        case 1:
          key = 71;
          break;
        case 2:
          key = 59;
          break;
        case 3:
          key = 36;
          break;
        default:
          key = 106;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private final AuthenticationServicePanel target;
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

}
