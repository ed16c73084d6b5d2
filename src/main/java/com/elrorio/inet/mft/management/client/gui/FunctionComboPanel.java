/*
 * Shows a combo box of BinaryFunction choices that fit a value type. setType picks the boolean,
 * numeric or string function set from AccountTemplateSelector, installs it as a new model and
 * reveals the panel, which starts hidden. Selection changes go to a ComboBoxItemListener built
 * with this panel, so owner is package-visible for it. getFunction and setFunction read and write
 * the chosen function.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.BinaryFunction;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class FunctionComboPanel extends JPanel {

    /**
     * Start of the IllegalArgumentException message; the rejected type is appended to it.
     */
    private static final String prefix = decode(toChars(""));

    final AccountTemplateSelector owner;
    private final JComboBox combo = new JComboBox();

    public FunctionComboPanel(AccountTemplateSelector owner) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.owner = owner;
        combo.addItemListener(new ComboBoxItemListener(this));
        add(combo);
        setVisible(false);
    }

    public void setType(Class type) {
        // When i is 0, the first matching branch leaves the labeled block with array set; a type
        // that matches no branch reaches the throw.
        int i = PropertyEditor.flowState;
        Assert.notNull(type);
        BinaryFunction[] array;
        selectFunctions:
        {
            if(type == boolean.class) {
                array = AccountTemplateSelector.getBooleanFunctions();
                if(i == 0)
                    break selectFunctions;
            }
            // Only primitive byte, short, int and long count as numeric; wrapper classes such as
            // Integer.class, and float or double, fall through to the exception.
            if(isNumeric(type)) {
                array = AccountTemplateSelector.getNumericFunctions();
                if(i == 0)
                    break selectFunctions;
            }
            if(type == String.class) {
                array = AccountTemplateSelector.getStringFunctions();
                if(i == 0)
                    break selectFunctions;
            }
            throw new IllegalArgumentException(prefix + type);
        }
        // A fresh model replaces any earlier list on every call, so the previous selection is
        // lost.
        combo.setModel(new DefaultComboBoxModel(array));
        setVisible(true);
    }

    /**
     * Returns null when the combo has no selected item.
     */
    public BinaryFunction<Object, Object, Object> getFunction() {
        return (BinaryFunction)combo.getSelectedItem();
    }

    /**
     * A function that is not in the current model leaves the selection unchanged, because the
     * combo is not editable.
     */
    public void setFunction(BinaryFunction<Object, Object, Object> function) {
        combo.setSelectedItem(function);
    }

    private boolean isNumeric(Class type) {
        return type == Byte.TYPE || type == Short.TYPE || type == Integer.TYPE || type == Long.TYPE;
    }

    /**
     * JPanel does not pass the enabled state on to its children, so the combo is set explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Changes only a one-char input, by XOR with a fixed constant.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 100);
        }
        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by index mod 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n; i < (n = chars.length); ++i) {
            chars[i] = (char) (chars[i] ^ ((char) (i % 5 != 0 ? (i % 5 != 1 ?
                    (i % 5 != 2 ? (i % 5 != 3 ? 100 : 82) : 78)
                    : 23) : 110)));
        }
        return new String(chars).intern();
    }
}
