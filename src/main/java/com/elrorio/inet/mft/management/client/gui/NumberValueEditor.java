package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.elements.IntegerSpinner;

import javax.swing.JComponent;

/**
 * Edits an integral comparison value with a spinner (OperatorFactory).
 */
class NumberValueEditor implements ValueEditor {
	private final IntegerSpinner spinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);

	NumberValueEditor() {
		spinner.setIntValue(0);
		spinner.setColumns(5);
	}

	public Object getValue() {
		return spinner.getValue();
	}

	public void setValue(Object value) {
		spinner.setValue(value);
	}

	public JComponent getComponent() {
		return spinner;
	}
}
