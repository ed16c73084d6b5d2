/*
 * Guards a list of selectable elements so the user cannot deselect the last selected one. Before
 * each change it counts the selected elements in the list model, and when a selected element is
 * the only one left, it shows a notification through the event context and refuses the change.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableElement;

import javax.swing.JList;
import javax.swing.ListModel;

public class SelectionCountGuard extends SelectableListListener {

  /**
   * Notification text and title are decoded once, when the class loads.
   */
  private final static String message = decodeXor(xorToChars(""));

  private final static String title = decodeXor(xorToChars(""));

  private final EventContext eventContext;

  public SelectionCountGuard(JList list, EventContext eventContext) {
    super(list);
    Assert.notNull(eventContext);
    this.eventContext = eventContext;
  }

  /**
   * Refuses to deselect the last selected element and notifies the user instead.
   */
  @Override
  protected boolean changeAllowed(SelectableElement e) {
    // Only deselecting a currently selected element can lower the count, so an unselected element
    // may always change.
    if (!e.isSelected()) {
      return true;
    }
    // The element being changed is still selected and is included in the count, so a count of 1
    // means it is the last one.
    if (countSelected() <= 1) {
      new Notification(eventContext, message, title, 2).show();
      return false;
    }
    return true;
  }

  /**
   * Walks the list model from index 0 and counts elements whose isSelected is true; every model
   * entry is cast to SelectableElement.
   */
  private int countSelected() {
    boolean singlePass = GuiFlags.singlePass;
    int count = 0;
    ListModel listModel = list.getModel();
    for (int i = 0, size = listModel.getSize(); i < size; i++) {
      SelectableElement e = (SelectableElement) listModel.getElementAt(i);
      if (e.isSelected()) {
        count++;
      }
      if (singlePass) {
        break;
      }
    }
    return count;
  }

  /**
   * XORs each character with one of five keys chosen by position modulo 5, then interns the
   * result.
   */
  private static String decodeXor(char[] chars) {
    int len = chars.length;
    for (int i = 0; len > i; i++) {
      switch (i % 5) {
        case 0: chars[i] = (char) (chars[i] ^ 0xB); break;
        case 1: chars[i] = (char) (chars[i] ^ 0x42); break;
        case 2: chars[i] = (char) (chars[i] ^ 0x3E); break;
        case 3: chars[i] = (char) (chars[i] ^ 0x6D); break;
        default: chars[i] = (char) (chars[i] ^ 0x13); break;
      }
    }
    return new String(chars).intern();
  }

  /**
   * Only a one-character input gets an extra XOR with 19 before decoding.
   */
  private static char[] xorToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 19;
    }
    return chars;
  }
}
