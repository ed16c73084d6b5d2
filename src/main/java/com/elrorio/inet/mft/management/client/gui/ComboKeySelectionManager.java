package com.elrorio.inet.mft.management.client.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Key selection of a combo box of classes shown by their simple names (TriggerPropertiesPage's event classes):
 * a typed key selects the next class whose simple name starts with it.
 */
class ComboKeySelectionManager implements JComboBox.KeySelectionManager {

  final JComboBox comboBox;

  ComboKeySelectionManager(JComboBox comboBox) {
    this.comboBox = comboBox;
  }

  public int selectionForKey(char key, ComboBoxModel model) {
    int size = model.getSize();
    int start = comboBox.getSelectedIndex() + 1;
    char wanted = Character.toLowerCase(key);
    for (int i = 0; i < size; i++) {
      int index = (start + i) % size;
      Object item = model.getElementAt(index);
      String text = item instanceof Class ? ((Class) item).getSimpleName() : String.valueOf(item);
      if (text.length() > 0 && Character.toLowerCase(text.charAt(0)) == wanted) {
        return index;
      }
    }
    return -1;
  }
}
