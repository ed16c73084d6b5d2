/*
 * Panel that edits one value of a boolean, integral primitive or String type by showing the
 * matching control: a true/false radio pair, an integer spinner or a text field. It stays hidden
 * until setValueType picks the control. getValue then reads from that control, setValue chooses a
 * control by the value's runtime class, and setEnabled applies to all three controls at once.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class ValueEditorPanel extends JPanel {

  public ValueEditorPanel() {
    super(new FlowLayout(FlowLayout.LEFT));
    // Grouping makes the two buttons mutually exclusive, and true starts selected so a boolean
    // value always has an answer.
    ButtonGroup booleanGroup = new ButtonGroup();
    booleanGroup.add(trueButton);
    booleanGroup.add(falseButton);
    trueButton.setSelected(true);
    // The spinner accepts the full long range for every numeric type; no per-type bounds are set
    // here.
    numberField = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
    numberField.setIntValue(0);
    numberField.setColumns(columns);
    textField = new JTextField(textColumns);
    setVisible(false);
  }

  public void setValueType(Class type) {
    Assert.notNull(type);
    valueType = type;
    // Clearing the panel first means only one control is shown at a time. The controls are reused
    // fields, so each keeps its content across type changes.
    removeAll();
    if (valueType == Boolean.TYPE) {
      add(trueButton);
      add(falseButton);
    }
    else if (isNumericType(valueType)) {
      add(numberField);
    }
    else if (valueType == String.class) {
      add(textField);
    }
    else {
      // Wrapper classes, float and double land here. The panel has already been emptied and
      // valueType already changed when the exception is thrown.
      throw new IllegalArgumentException(unsupportedTypeMessage);
    }
    revalidate();
    repaint();
    setVisible(true);
  }

  /**
   * Before any setValueType call valueType is null, no branch matches, and a new plain Object is
   * returned. For numeric types the spinner's value object is returned as is.
   */
  public Object getValue() {
    Object value = new Object();
    if (valueType == Boolean.TYPE) {
      value = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }
    if (isNumericType(valueType)) {
      value = numberField.getValue();
    }
    if (valueType == String.class) {
      value = textField.getText();
    }
    return value;
  }

  /**
   * Picks the control by the value's class, not by valueType, so a Number set while a String type
   * is shown updates the hidden spinner. Any other non-null object goes to the text field through
   * toString, and a null value throws NullPointerException there.
   */
  public void setValue(Object value) {
    if (value instanceof Boolean) {
      if (((Boolean) value).booleanValue()) {
        trueButton.setSelected(true);
      }
      else {
        falseButton.setSelected(true);
      }
      return;
    }
    if (value instanceof Number) {
      numberField.setValue(value);
      return;
    }
    textField.setText(value.toString());
  }

  @Override
  public void setEnabled(boolean enabled) {
    trueButton.setEnabled(enabled);
    falseButton.setEnabled(enabled);
    numberField.setEnabled(enabled);
    textField.setEnabled(enabled);
    super.setEnabled(enabled);
  }

  /**
   * Only the byte, short, int and long primitives count; float, double and all wrapper classes do
   * not.
   */
  private boolean isNumericType(Class type) {
    return type == Byte.TYPE || type == Short.TYPE || type == Integer.TYPE || type == Long.TYPE;
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2f;
    }
    return chars;
  }

  // Reverses the XOR scrambling applied to the string constants.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 14;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 68;
          break;
        case 3:
          key = 27;
          break;
        default:
          key = 47;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private final JRadioButton trueButton = new JRadioButton(Boolean.TRUE.toString());
  private final JRadioButton falseButton = new JRadioButton(Boolean.FALSE.toString());
  private final IntegerSpinner numberField;
  private final JTextField textField;
  private Class valueType;
  private static final int columns = 5;
  private static final int textColumns = 15;
  private static final String unsupportedTypeMessage = decodeString(toXorChars(""));

}
