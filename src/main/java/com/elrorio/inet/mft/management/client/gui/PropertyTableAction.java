/*
 * A context action, when fired, opens an ActionSelectionDialog for a configured target class and
 * property list and adds the chosen context to the table's model. The table is fixed at
 * construction, while configure supplies the class and the properties. configure should run before
 * the action fires, since both fields stay null until then. A cancelled dialog leaves the model
 * unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class PropertyTableAction extends ContextAction {

  private static final String title;
  private final JTable table;
  /**
   * Set only by configure, and a later call replaces both this and properties.
   */
  private Class targetClass;
  private ObjectProperty[] properties;
  private static final String description = decodeString(decodeChars(""));

  static {
    // Static initializers run in source order, so description is already set when this block
    // assigns title. Both exist before any constructor runs.
    title = decodeString(decodeChars(""));
  }

  public PropertyTableAction(EventContext context, JTable table) {
    super(context, title, description);
    Assert.notNull(table);

    this.table = table;
  }

  public void configure(Class targetClass, ObjectProperty[] properties) {
    Assert.notNull(targetClass);
    this.targetClass = targetClass;

    Assert.notNull(properties);
    this.properties = properties;
  }

  public void actionPerformed(ActionEvent event) {
    // The cast throws ClassCastException unless the table's model is an ActionContextModel.
    ActionContextModel model = (ActionContextModel) table.getModel();

    ActionSelectionDialog dialog = new ActionSelectionDialog(context, targetClass,
      properties);
    // showDialog returns true on cancel, so this early return skips adding a context.
    if (showDialog(dialog)) {
      return;
    }

    model.addContext(dialog.getSelectedContext());
  }

  private boolean showDialog(ActionSelectionDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();

    // isCanceled is read only after dispose, so the result relies on the dialog still reporting
    // its state once disposed.
    return dialog.isCanceled();
  }

  // XOR-decodes an obfuscated string constant
  private static char[] decodeChars(String x) {
      // A one-char input is XORed with 0x29. Any other length is returned unchanged.
      char[] value = x.toCharArray();
      if (value.length == 1) {
          value[0] = (char) (value[0] ^ 0x29);
      }
      return value;
  }

  /**
   * Keys cycle by i % 5 through 74, 100, 82, 61 and 41. For example, index 3 gives key 61. The
   * array is changed in place and the interned string is returned.
   */
  private static String decodeString(char[] value) {
      int len = value.length;
      for (int i = 0; i < len; i++) {
          int key;
          int lsb = i % 5;
          switch (lsb) {
              case 0:
                  key = 74;
                  break;
              case 1:
                  key = 100;
                  break;
              case 2:
                  key = 82;
                  break;
              case 3:
                  key = 61;
                  break;
              default:
                  key = 41;
                  break;
          }
          value[i] = (char) (value[i] ^ key);
      }
      return new String(value).intern();
  }
}
