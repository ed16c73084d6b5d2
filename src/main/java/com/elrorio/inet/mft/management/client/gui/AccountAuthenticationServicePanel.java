/*
 * A Swing editor panel for account-authentication service descriptors that has no editable fields.
 * It accepts only AccountAuthenticationServiceDescriptor instances, always reports itself as
 * correct, and builds a new empty descriptor on every getServiceDescriptor call. Construction runs
 * initialize and then layoutComponents. The layout places an empty scrollable content panel and an
 * empty buttons panel into a BorderLayout, at positions taken from the labels table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class AccountAuthenticationServicePanel extends JPanel implements ServiceEditor {

  /**
   * Built once at class load through toXorChars and xorDecode. Index 0 is returned by toString,
   * and indexes 1 and 2 are the BorderLayout constraints for the buttons panel and the content
   * panel.
   */
  private static final String[] labels = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
  };

  public AccountAuthenticationServicePanel() {
    initialize();
    layoutComponents();
  }

  public AccountAuthenticationServicePanel(AccountAuthenticationServiceDescriptor descriptor) {
    this();
    setServiceDescriptor(descriptor);
  }

  public boolean accepts(ServiceDescriptor descriptor) {
    return descriptor instanceof AccountAuthenticationServiceDescriptor;
  }

  public ServiceDescriptor getServiceDescriptor() {
    // Returns a new descriptor rather than the one given to setServiceDescriptor, so nothing set
    // earlier is carried back to the caller.
    return new AccountAuthenticationServiceDescriptor();
  }

  public void setServiceDescriptor(ServiceDescriptor descriptor) {
    // A descriptor of any other type makes this cast throw ClassCastException, so callers should
    // check accepts first; the cast value is not stored.
    AccountAuthenticationServiceDescriptor accountDescriptor = (AccountAuthenticationServiceDescriptor)descriptor;
  }

  public void destroy() {
  }

  public boolean isCorrect() {
    return true;
  }

  @Override
  public String toString() {
    return labels[0];
  }

  private void initialize() {
  }

  private void layoutComponents() {
    setLayout(new BorderLayout());
    add(new JScrollPane(createContentPanel()), labels[2]);
    add(createButtonsPanel(), labels[1]);
  }

  private JPanel createContentPanel() {
    return new JPanel();
  }

  private JPanel createButtonsPanel() {
    return UITools.createButtonsPanel(new JButton[0], 2);
  }

  /**
   * Only a one-character array is changed here: its char is XORed with 36 before xorDecode applies
   * its own key. Empty and longer arrays pass through unchanged.
   */
  private static char[] toXorChars(String s){
    char[] chars=s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=36;
    }
    return chars;
  }

  // Reverses the XOR encoding of string constants.
  private static String xorDecode(char[] chars) {
    // Each char is XORed with one of five key values, chosen by its index mod 5. For example,
    // index 7 uses the index-2 key 126. Because i is never negative, the default branch is never
    // reached.
    for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
      chars[i] ^= switch (i % 5) {
        case 0: yield 94;
        case 1: yield 15;
        case 2: yield 126;
        case 3: yield 51;
        case 4: yield 36;
        default: yield 0;
      };
    }
    return new String(chars).intern();
  }

}
