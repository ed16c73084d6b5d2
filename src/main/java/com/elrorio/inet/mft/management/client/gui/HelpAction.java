/*
 * Opens the JavaHelp viewer from a context action bound to F1. Each time it fires, it locates the
 * help set through this class's class loader, builds a HelpSet and its HelpBroker, and displays
 * them. Any exception along the way is replaced by a notification built from the error title and
 * message keys.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

final class HelpAction extends ContextAction {

  private static final String
    name = decodeString(decodeChars("")),
    shortDescription = decodeString(decodeChars("")),
    errorTitleKey = decodeString(decodeChars("")),
    errorMessageKey = decodeString(decodeChars("")),
    helpSetPath = decodeString(decodeChars(""));

  public HelpAction(EventContext context) {
    super(context, name, shortDescription);
    // Zero means no modifier keys, so plain F1 fires the action.
    setAccelerator(KeyEvent.VK_F1, 0);
  }

  public void actionPerformed(ActionEvent actionEvent) {
    try {
      ClassLoader loader = HelpAction.class.getClassLoader();
      URL helpSetUrl = HelpSet.findHelpSet(loader, helpSetPath);

      // A fresh HelpSet and broker are built on every press rather than kept between presses.
      HelpSet helpSet = new HelpSet(loader, helpSetUrl);
      HelpBroker helpBroker = helpSet.createHelpBroker();
      helpBroker.setDisplayed(true);
    } catch (Exception e) {
      showError();
    }
  }

  private void showError() {
    new Notification(context, errorTitleKey, errorMessageKey).show();
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 114);
    }
    return chars;
  }

  /**
   * XORs each character with a constant chosen by index modulo 5 and interns the result.
   */
  private static String decodeString(char[] chars) {
    int i = 0;
    for (; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 123 : i % 5 == 1 ? 123 : i % 5 == 2 ? 3 : i % 5 == 3 ? 119 : 114));
    }
    return new String(chars).intern();
  }
}
