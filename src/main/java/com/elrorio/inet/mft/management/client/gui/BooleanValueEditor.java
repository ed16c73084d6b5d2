package com.elrorio.inet.mft.management.client.gui;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Edits a boolean comparison value with a true and a false radio button (OperatorFactory).
 */
class BooleanValueEditor implements ValueEditor {
	private final JRadioButton trueButton = new JRadioButton(Boolean.TRUE.toString());
	private final JRadioButton falseButton = new JRadioButton(Boolean.FALSE.toString());
	private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

	BooleanValueEditor() {
		ButtonGroup group = new ButtonGroup();
		group.add(trueButton);
		group.add(falseButton);
		trueButton.setSelected(true);
		panel.add(trueButton);
		panel.add(falseButton);
	}

	public Object getValue() {
		return trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
	}

	public void setValue(Object value) {
		if (((Boolean)value).booleanValue()) {
			trueButton.setSelected(true);
		} else {
			falseButton.setSelected(true);
		}
	}

	public JComponent getComponent() {
		return panel;
	}
}
