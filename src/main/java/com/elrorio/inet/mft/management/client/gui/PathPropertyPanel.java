/*
 * Property editor for PathField properties: a text field holding the path and a browse button tied
 * to a file chooser that can fill that field. The field starts at the field type's default value;
 * getValue and setValue read and write the text directly, and resetToDefault restores the default.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PathField;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class PathPropertyPanel extends PropertyEditor
{

    /**
     * The three keys are resolved through StringResource as the chooser title, the button label
     * and the mnemonic text.
     */
    private static final String dialogTitleKey = decodeString(decodeChars(""));
    private static final String buttonLabelKey = decodeString(decodeChars(""));
    private static final String mnemonicKey = decodeString(decodeChars(""));
    private static final int COLUMNS = 20;
    private final JTextField textField;

    public PathPropertyPanel(EventContext eventcontext, PropertyDescriptor propertydescriptor)
    {
        super(eventcontext, propertydescriptor);
        int counter = AbstractEventSubscriber.counter;
        textField = new JTextField(20);
        // Must run after textField is assigned, because resetToDefault writes into it.
        resetToDefault();
        JFileChooser jfilechooser = new JFileChooser();
        jfilechooser.setDialogTitle((new StringResource(eventContext, dialogTitleKey)).toString());
        // Mode 2 is JFileChooser.FILES_AND_DIRECTORIES, so both files and directories can be
        // chosen.
        jfilechooser.setFileSelectionMode(2);
        // The mnemonic is the first character of the resolved text; an empty resource would make
        // charAt(0) throw.
        JButton jbutton = new JButton(new BrowseAction((new StringResource(eventContext, buttonLabelKey)).toString(), (new StringResource(eventContext, mnemonicKey)).toString().charAt(0), jfilechooser, textField));
        addLabel(label);
        // Row 1 with weightx 1.0 and fill 2, which is GridBagConstraints.HORIZONTAL, gives the
        // text field all the extra width; anchor 17 is WEST.
        add(textField, (new GBC()).setGridX(0).setGridY(1).setWeightX(1.0D).setInsets(5, 0, 0, 0).setFill(2).setAnchor(17));
        add(jbutton, (new GBC()).setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(17));
        if(AbstractEvent.counter != 0)
        {
            counter++;
            AbstractEventSubscriber.counter = counter;
        }
    }

    @Override
    public String getValue()
    {
        return textField.getText();
    }

    @Override
    public void setValue(String s)
    {
        textField.setText(s);
    }

    @Override
    public void resetToDefault()
    {
        // The cast assumes the descriptor's field type is a PathField; any other type throws
        // ClassCastException.
        PathField pathfield = (PathField)descriptor.getFieldType();
        textField.setText(pathfield.getDefaultValue());
    }

    /**
     * Only a one-character input is changed here, by XOR with 3.
     */
    private static char[] decodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            char c = chars[0];
            chars[0] = (char)(c ^ 3);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5 (12, 9, 32, 91, 3), then
     * interns the string.
     */
    private static String decodeString(char input[])
    {
        char chars[] = input;
        int i = chars.length;
        for(int j = 0; i > j; j++)
        {
            char c = chars[j];
            switch(j % 5)
            {
            case 0: // '\0'
                chars[j] = (char)(c ^ 12);
                break;

            case 1: // '\001'
                chars[j] = (char)(c ^ 9);
                break;

            case 2: // '\002'
                chars[j] = (char)(c ^ 32);
                break;

            case 3: // '\003'
                chars[j] = (char)(c ^ 91);
                break;

            default:
                chars[j] = (char)(c ^ 3);
                break;
            }
        }

        return (new String(chars)).intern();
    }

}
