/*
 * Updates the template table's actions when its selection changes. Edit is enabled whenever a row
 * is selected. Remove is enabled only when the selected template's name differs, ignoring case,
 * from one fixed name, so that template can never be removed from this panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.TableSorter;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Updates the enabled state of the panel's actions when the table selection changes.
 */
class TemplateSelectionListener2 implements ListSelectionListener {

  /**
   * Template name that can never be removed; it is compared ignoring case.
   */
  private static final String excludedName = decodeXor(xorToChars(""));

  final com.elrorio.inet.mft.management.client.gui.TemplateTablePanel panel;

  TemplateSelectionListener2(com.elrorio.inet.mft.management.client.gui.TemplateTablePanel templatetablepanel) {
    panel = templatetablepanel;
  }

  public void valueChanged(ListSelectionEvent listselectionevent) {
    int i = TemplateTablePanel.getTable(panel).getSelectedRow();
    boolean flag = i != -1;
    TemplateTablePanel.getEditAction(panel).setEnabled(flag);
    // The table may be sorted, so the view row is translated through the TableSorter into the
    // model index before the template is looked up.
    i = ((TableSorter) TemplateTablePanel.getTable(panel).getModel()).modelIndex(i);
    // With no selection the template is null; the && below short-circuits, so getName is called
    // only on a real template.
    AccountTemplate accounttemplate = flag ? TemplateTablePanel.getTemplateModel(panel).getTemplate(i) : null;
    TemplateTablePanel.getRemoveAction(panel).setEnabled(flag && !accounttemplate.getName().equalsIgnoreCase(excludedName));
  }

  /**
   * XORs each character with one of five keys chosen by position modulo 5, then interns the
   * result.
   */
  private static String decodeXor(char[] chars) {
    int len = chars.length;
    for (int i = 0; len > i; i++) {
      switch (i % 5) {
        case 0: chars[i] = (char) (chars[i] ^ 0x3); break;
        case 1: chars[i] = (char) (chars[i] ^ 0x54); break;
        case 2: chars[i] = (char) (chars[i] ^ 0x4A); break;
        case 3: chars[i] = (char) (chars[i] ^ 0x2F); break;
        default: chars[i] = (char) (chars[i] ^ 0x10); break;
      }
    }
    return new String(chars).intern();
  }

  /**
   * Only a one-character input gets an extra XOR with 16 before decoding.
   */
  private static char[] xorToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 16;
    }
    return chars;
  }
}
