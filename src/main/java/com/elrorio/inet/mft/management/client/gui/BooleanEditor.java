/*
 * Edits a boolean property as a pair of mutually exclusive radio buttons under a title row. The
 * constructor groups the buttons, selects the default taken from the descriptor's BooleanField,
 * then lays out the title across two grid columns above the two buttons. Values move in and out as
 * the strings "true" or "false": setValue selects a button from a string, getValue reports which
 * button is selected, and resetToDefault restores the field's default.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class BooleanEditor extends PropertyEditor {

	/**
	 * Built by field initializers, which run after class initialization has set the static labels
	 * and before the constructor body adds the buttons to their group.
	 */
	private final JRadioButton trueButton = new JRadioButton(new StringResource(eventContext, TRUE_LABEL).toString());
	private final JRadioButton falseButton = new JRadioButton(new StringResource(eventContext, FALSE_LABEL).toString());
	private static final String TRUE_LABEL;
	private static final String FALSE_LABEL = fromXorChars(toXorChars(""));

	private static char[] toXorChars(
		String str)
	{
		char[] characters = str.toCharArray();
		// Only a one-character string has its character XORed, here with 34; empty and longer
		// strings come back as their plain char arrays.
		if (characters.length == 1) characters[0] ^= (char)34;
		return characters;
	}

	// Decodes characters obfuscated with a repeating five-value XOR key.
	private static String fromXorChars(
		char[] characters)
	{
		char[] converted = characters;
		// The array is changed in place, and the key value is chosen by i % 5, so positions 0, 5
		// and 10 share one key value and positions 1, 6 and 11 share the next.
		for (int i=0, n=characters.length; i<n; i++)
			converted[i] ^= (char)((i % 5) == 0 ? 31 : (((i % 5) == 1 ? 9 : ((i % 5 == 2) ? 83 : ((i % 5 == 3) ? 75 : 34)))));
		return new String(converted).intern();
	}

	static {
		TRUE_LABEL = fromXorChars(toXorChars(""));
	}

	public BooleanEditor(
		EventContext ec,
		PropertyDescriptor ed)
	{
		super(ec, ed);
		// Grouping makes selecting one button clear the other.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(trueButton);
		buttonGroup.add(falseButton);
		// Runs before the layout code so a new editor starts on the field's default.
		resetToDefault();
		add(titleLabel, new GBC().
				setGridX(0).
				setGridY(0).
				setGridWidth(2).
				setAnchor(GridBagConstraints.WEST).
				setInsets(0, 0, 0, 0).
				setFill(GridBagConstraints.HORIZONTAL).
				setWeightX(1.0));
		++rowIndex;
		add(trueButton, new GBC().
				setGridX(0).
				setGridY(1).
				setInsets(5, 0, 0, 0).
				setAnchor(GridBagConstraints.WEST));
		add(falseButton, new GBC().
				setGridX(1).
				setGridY(1).
				setInsets(5, 5, 0, 0).
				setAnchor(GridBagConstraints.WEST));
		// Bumps the shared event counter when the level is set.
		if (DebugLevel.value != 0)
			AbstractEvent.count++;
	}

	@Override
	public String getValue() {
		// Returns "true" only while the true button is selected and "false" in every other case,
		// including when neither button is selected.
		return (trueButton.isSelected() ?  Boolean.TRUE : Boolean.FALSE).toString();
	}

	@Override
	public void setValue(
		String value)
	{
		// Boolean.valueOf gives true only for "true" in any letter case, so null, "yes" or "1" all
		// select the false button.
		Boolean booleanValue = Boolean.valueOf(value);
		trueButton.setSelected(booleanValue);
		falseButton.setSelected(!booleanValue);
	}

	@Override
	public void resetToDefault() {
		// The cast throws ClassCastException when the descriptor's field type is not a
		// BooleanField.
		BooleanField fieldType = (BooleanField)descriptor.getFieldType();
		trueButton.setSelected(fieldType.getDefaultValue());
		falseButton.setSelected(!fieldType.getDefaultValue());
	}

	@Override
	public void setEnabled(
		boolean enabled)
	{
		// Only the two buttons change state; the title label is left as it is.
		trueButton.setEnabled(enabled);
		falseButton.setEnabled(enabled);
	}
}
