/*
 * Presents a wizard step that collects a name, an algorithm and a key size for a new key pair, and
 * exposes them through typed getters. errorTitle is set by its field initializer and the other
 * strings by the static block. Both run in textual order at class load through xorDecode and
 * toXorChars. The constructor builds and lays out the three rows in one pass and sets the header.
 * isCorrect requires only a non-empty name.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.AccountPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class NewKeyPairPanel extends AccountPanel implements WizardPanel {


    public static final String panelTitle;
    public static final String panelDescription;
    private static final String nameLabelText;
    private static final String algorithmLabelText;
    private static final String keySizeLabelText;
    /**
     * Initialized at its declaration. This runs before the static block below, since static
     * initializers execute in source order.
     */
    private static final String errorTitle = xorDecode(toXorChars(""));
    private static final String nameRequiredMessage;
    private static final String[] algorithms;
    /**
     * Offered sizes are 1024 and 2048. The constructor preselects 2048.
     */
    private static final Integer[] keySizes;


    /**
     * Column width of the name field.
     */
    private static final int FIELD_COLUMNS = 15;

    private final JTextField nameField;
    private final JComboBox algorithmCombo;
    private final JComboBox keySizeCombo;

    static {
        nameRequiredMessage = xorDecode(toXorChars(""));
        keySizeLabelText = xorDecode(toXorChars(""));
        panelTitle = xorDecode(toXorChars(""));
        algorithmLabelText = xorDecode(toXorChars(""));
        panelDescription = xorDecode(toXorChars(""));
        algorithms = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
        nameLabelText = xorDecode(toXorChars(""));
        keySizes = new Integer[]{new Integer(1024), new Integer(2048)};
    }

    /**
     * Each addLine call adds one label-and-control row, in the order name, algorithm, key size.
     * The header title comes from toString, so it matches the text this panel reports for itself.
     */
    public NewKeyPairPanel(EventContext context) {
        super(context, new GridBagPanel());
        GridBagPanel contentPanel = (GridBagPanel)this.content;

        nameField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new MarkedLabel(new StringResource(this.context, nameLabelText).toString()), nameField);
        algorithmCombo = new JComboBox(algorithms);
        contentPanel.addLine(new JLabel(new StringResource(this.context, algorithmLabelText).toString()), algorithmCombo);
        keySizeCombo = new JComboBox(keySizes);
        // Selects index 1, i.e. 2048, the same Integer instance held in keySizes.
        keySizeCombo.setSelectedItem(keySizes[1]);
        contentPanel.addLine(new JLabel(new StringResource(this.context, keySizeLabelText).toString()), keySizeCombo);
        header.setText(toString(), new StringResource(this.context, panelDescription).toString());
    }

    public String getName() {
        return nameField.getText();
    }

    /**
     * The cast holds because the combo is filled only from the algorithms String array.
     */
    public String getAlgorithm() {
        return (String)algorithmCombo.getSelectedItem();
    }

    /**
     * Unboxes the selection. It relies on the combo holding only the Integer entries of keySizes,
     * so it returns 1024 or 2048.
     */
    public int getKeySize() {
        return ((Integer)keySizeCombo.getSelectedItem()).intValue();
    }

    /**
     * Only the name is checked, since both combos always have a selection. On failure it shows a
     * notification, moves focus to the name field and returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameRequiredMessage);
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns the localized panel title. The constructor also uses it for the header.
     */
    public String toString() {
        return new StringResource(context, panelTitle).toString();
    }

    /**
     * Only a one-character input is changed, XORed with 0x48. Empty or longer input is returned as
     * is.
     */
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x48);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys, cycling by index mod 5. For example, index 3
     * uses 0x7B. A one-character input is XORed with 0x48 and then 0x20, a net 0x68, and the
     * result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i%5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x20);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x5A);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x64);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x7B);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x48);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
