/*
 * Pairs a name label with one input widget for a single property, choosing the widget by the
 * property's type: true/false radio buttons for boolean, an integer spinner for byte, short, int
 * and long, or a text field for String. All widgets are created up front; init picks the one that
 * addTo places, and getValue reads the widget matching the type. The label's text doubles as the
 * property name returned by getName.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ValuePanel {

    /**
     * Column widths for the spinner and the text field.
     */
    private static final int NUMBER_COLUMN = 5;
    private static final int STRING_COLUMN = 15;

    private final Class type;
    private final JLabel nameLabel;
    private final JRadioButton trueButton;
    private final JRadioButton falseButton;
    private final IntegerSpinner numberSpinner;
    private final JTextField stringField;
    /**
     * The widget addTo places after the label, chosen once by init from type.
     */
    private JComponent currentComponent;

    public ValuePanel(Class type, String name) {
        boolean flag = ExpressionTestDialog.loopBreakFlag;
        this.type = type;

        nameLabel = new JLabel(name);
        trueButton = new JRadioButton(Boolean.TRUE.toString());
        falseButton = new JRadioButton(Boolean.FALSE.toString());
        // Bounds cover the whole long range so any byte, short, int or long can be typed; the
        // value starts at zero.
        numberSpinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        numberSpinner.setIntValue(0);
        numberSpinner.setColumns(NUMBER_COLUMN);
        stringField = new JTextField(STRING_COLUMN);

        init();
        if (AbstractEvent.counter != 0) {
            ExpressionTestDialog.loopBreakFlag = !flag;
        }
    }

    public String getName() {
        return nameLabel.getText();
    }

    /**
     * Returns a Boolean for boolean, the spinner's value for the integer types and the text for
     * String; any other type leaves the placeholder Object.
     */
    public Object getValue() {
        boolean flag = ExpressionTestDialog.loopBreakFlag;
        Object result = new Object();
        if (type == boolean.class) {
            // Checking only the true button is enough because the ButtonGroup keeps one of the
            // pair selected.
            result = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
            if (!flag)
                return result;
        }

        if (isNumberType()) {
            result = numberSpinner.getValue();
            if (!flag)
                return result;
        }

        if (type == String.class)
            result = stringField.getText();

        return result;
    }

    public void addTo(JPanel panel) {
        panel.add(nameLabel);
        // The text field gets one layout constraint and every other widget gets another.
        String separator = (currentComponent == stringField) ? strings[2] : strings[1];
        panel.add(currentComponent, separator);
    }

    /**
     * Chooses the widget by the runtime class of value, not by type: a Boolean sets the radio
     * pair, any Number goes to the spinner, and anything else is written as text; null falls
     * through to toString.
     */
    public void setValue(Object value) {
        boolean flag = ExpressionTestDialog.loopBreakFlag;
        if (value instanceof Boolean) {
            boolean booleanValue = (Boolean) value;
            // Setting both buttons keeps the pair consistent, e.g. false deselects true and
            // selects false.
            trueButton.setSelected(booleanValue);
            falseButton.setSelected(!booleanValue);
            if (!flag)
                return;
        }

        if (value instanceof Number) {
            numberSpinner.setValue(value);
            if (!flag)
                return;
        }

        stringField.setText(value.toString());
    }

    private void init() {
        boolean flag = ExpressionTestDialog.loopBreakFlag;
        // The group makes the radio buttons mutually exclusive, and true is preselected so
        // getValue has an answer before any click.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(trueButton);
        buttonGroup.add(falseButton);
        trueButton.setSelected(true);
        if (type == boolean.class) {
            JPanel booleanPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            booleanPanel.add(trueButton);
            booleanPanel.add(falseButton);
            currentComponent = booleanPanel;
            if (!flag)
                return;
        }

        if (isNumberType()) {
            currentComponent = numberSpinner;
            if (!flag)
                return;
        }

        if (type == String.class) {
            currentComponent = stringField;
            if (!flag)
                return;
        }

        // Reached for types such as double.class or the boxed Integer.class, so the constructor
        // fails for them.
        throw new IllegalArgumentException(strings[0] + type);
    }

    private boolean isNumberType() {
        // Only primitive classes match, so wrapper types such as Long.class are not treated as
        // numbers.
        return type == byte.class || type == short.class || type == int.class || type == long.class;
    }


    private static final String [] strings = {decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars(""))};

    private static char[] toKeyedChars(String clear) {
        char[] clearChars = clear.toCharArray();
        // A one-character string is XORed with 87 before decode runs.
        if (clearChars.length==1) clearChars[0] ^= 87;
        return clearChars;
    }

    // XORs each character with a five-value repeating key
    private static String decode(char[] encoded) {
        int processed = encoded.length;
        char[] result = encoded;
        for (int i=0; processed>i; i++) {
            int key;
            // Index 3 gives 3 % 5 = 3, so key 108; index 5 wraps back to key 40.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 87;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }

}
