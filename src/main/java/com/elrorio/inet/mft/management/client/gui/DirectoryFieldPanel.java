/*
 * Provides a property editor for a directory-valued setting: a text field holds the path, and a
 * browse button opens a chooser that accepts only directories. The text field is the only place
 * the edited value is kept, so getValue, setValue and resetToDefault all read or write it. The
 * constructor fills the field from the descriptor's default before it builds the layout.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class DirectoryFieldPanel extends PropertyEditor {

    /**
     * These keys are resolved through StringResource against the event context when the panel is
     * built. They supply the chooser title, the button text and the mnemonic.
     */
    private static final String titleKey = decodeString(decodeChars(""));
    private static final String buttonKey = decodeString(decodeChars(""));
    private static final String mnemonicKey = decodeString(decodeChars(""));
    private static final int columns = 20;

    private final JTextField pathField = new JTextField(columns);

    public DirectoryFieldPanel(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);

        // Java runs field initializers after super() returns, so pathField already exists at this
        // point. The superclass has also set the descriptor that resetToDefault reads.
        this.resetToDefault();

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(eventContext, titleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The mnemonic is the first character of the resolved string, so that string must not be
        // empty or charAt(0) throws.
        JButton button = new JButton(new BrowseAction(
                new StringResource(eventContext, buttonKey).toString(),
                new StringResource(eventContext, mnemonicKey).toString().charAt(0), fileChooser, pathField));

        this.addLabel(label);
        // Row 1 holds the path field in column 0 and the button in column 1. The field takes all
        // extra width (weightX 1.0, horizontal fill), while the button keeps its preferred size.
        this.add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0d).setInsets(5, 0, 0, 0)
                .setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        this.add(button, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0)
                .setAnchor(GridBagConstraints.WEST));
    }

    @Override
    public String getValue() {
        return pathField.getText();
    }

    @Override
    public void setValue(String value) {
        pathField.setText(value);
    }

    @Override
    public void resetToDefault() {
        // The descriptor's field type must be a DirectoryField, or this cast throws
        // ClassCastException.
        final DirectoryField fieldType = (DirectoryField) descriptor.getFieldType();
        pathField.setText(fieldType.getDefaultValue());
    }

    /**
     * The mask is applied only when the input is exactly one character long. Inputs of any other
     * length pass through unchanged before decodeString runs.
     */
    private static char[] decodeChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String decodeString(final char[] chars) {
        int end = chars.length;
        // The key cycles with index % 5; for example, index 7 gives 7 % 5 = 2, which selects key
        // 9.
        for (int index = 0; end > index; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
