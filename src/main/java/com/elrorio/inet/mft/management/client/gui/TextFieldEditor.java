/*
 * Wraps a 15-column JTextField as a ValueEditor; setValue writes the value's toString, so it needs
 * a non-null value.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JComponent;
import javax.swing.JTextField;

class TextFieldEditor implements ValueEditor {
	
	private final JTextField textField = new JTextField(15);

	public Object getValue() {
		return textField.getText();
	}

	public void setValue(Object value) {
		textField.setText(value.toString());
	}

	public JComponent getComponent() {
		return textField;
	}
	
}
