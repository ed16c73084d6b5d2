/*
 * Shows a left-aligned combo box of ObjectProperty entries from which an AccountTemplateSelector
 * picks a variable. Replacing the list, or selecting a variable by name, changes the combo box and
 * then asks the owner to refresh through the static updateState. An item listener built with this
 * panel reacts to selection changes, and enabling or disabling the panel also toggles the combo
 * box.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class VariablePropertyPanel extends JPanel {

  private final JComboBox comboBox = new JComboBox();
  private ObjectProperty[] properties;
  final AccountTemplateSelector owner;

  public VariablePropertyPanel(AccountTemplateSelector manager) {
    super(new FlowLayout(FlowLayout.LEFT));
    owner = manager;
    comboBox.addItemListener(new PropertyItemListener(this));
    add(comboBox);
    setVisible(true);
  }

  public void setProperties(ObjectProperty[] properties) {
    this.properties = properties;
    // The array is kept as given for getProperties, while a new model is built from it for
    // display.
    comboBox.setModel(new DefaultComboBoxModel(properties));
    AccountTemplateSelector.updateState(owner);
  }

  public ObjectProperty[] getProperties() {
    return properties;
  }

  public ObjectProperty getSelectedProperty() {
    return (ObjectProperty) comboBox.getSelectedItem();
  }

  public void selectVariable(VariableExpression expr) {
    String varName = expr.getVariableName();
    // The owner maps the variable name to a property, and whatever it returns becomes the
    // selection before the owner's state is refreshed.
    comboBox.setSelectedItem(AccountTemplateSelector.findProperty(owner, varName));
    AccountTemplateSelector.updateState(owner);
  }

  @Override
  public void setEnabled(boolean state) {
    comboBox.setEnabled(state);
    super.setEnabled(state);
  }
}
