/*
 * Builds an account page for generating a key: a required name, an optional description, and a key
 * size and algorithm picked from fixed lists. The combo boxes are filled from static arrays set
 * when the class loads, so every instance offers the same choices. The constructor sets localized
 * labels and lays out four label and control rows, and isCorrect checks only the name before a
 * caller reads the getters.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.AccountPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyGenerationPanel extends AccountPanel {

    /**
     * Filled in the static block; the combo boxes read it during instance initialization, which
     * always comes after class loading.
     */
    private static final Integer[] keySizes;
    private static final String[] algorithms;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(15);

    private final JLabel descriptionLabel = new JLabel();
    private final JTextField descriptionField = new JTextField(15);

    private final JLabel keySizeLabel = new JLabel();
    /**
     * JComboBox selects the first array entry, so getKeySize returns 1024 until the user changes
     * it.
     */
    private final JComboBox keySizeCombo = new JComboBox(keySizes);

    private final JLabel algorithmLabel = new JLabel();
    private final JComboBox algorithmCombo = new JComboBox(algorithms);

    public KeyGenerationPanel(EventContext context) {
        super(context, new JPanel());
        initLabels();
        layoutComponents();

    }

    /**
     * This overrides Component.getName, so anything asking this panel for its component name gets
     * the name field's text.
     */
    public String getName() {
        return nameField.getText();
    }

    public String getDescription() {
        return descriptionField.getText();
    }

    /**
     * The combo is not editable and its list holds only Integers, so the cast and unboxing always
     * see one of the keySizes entries.
     */
    public int getKeySize() {
        return (Integer) keySizeCombo.getSelectedItem();
    }

    public String getAlgorithm() {
        // The first algorithm entry is selected by default, so getSelectedItem is not null here.
        return algorithmCombo.getSelectedItem().toString();
    }

    /**
     * Only the name must be filled; the description may stay empty.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, encodedStrings[11]);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, encodedStrings[10], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    private void initLabels() {
        header.setText(new StringResource(context, encodedStrings[5]).toString(), new StringResource(context, encodedStrings[1]).toString());
        nameLabel.setText(new StringResource(context, encodedStrings[2]).toString());
        descriptionLabel.setText(new StringResource(context, encodedStrings[4]).toString());
        keySizeLabel.setText(new StringResource(context, encodedStrings[0]).toString());
        algorithmLabel.setText(new StringResource(context, encodedStrings[3]).toString());
    }

    private void layoutComponents() {
        // The name and description fields share one cell constraint, the size combo has its own,
        // and the algorithm combo is added without one.
        content.setLayout(new MigLayout("", encodedStrings[8], encodedStrings[9]));
        content.add(nameLabel);
        content.add(nameField, encodedStrings[7]);
        content.add(descriptionLabel);
        content.add(descriptionField, encodedStrings[7]);
        content.add(keySizeLabel);
        content.add(keySizeCombo, encodedStrings[6]);
        content.add(algorithmLabel);
        content.add(algorithmCombo);
    }

    // START OBFUSCATOR
    private static final int[] xorKeys = new int[] {0x69, 0x3d, 0xa, 7, 0x5f};

    private static final String[] encodedStrings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    static {
        // Offered in this order: 1024, then 2048.
        keySizes = new Integer[]{new Integer(1024), new Integer(2048)};
        algorithms = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    /**
     * A single-character value gets an extra XOR with a fixed constant before xorDecode runs.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x5f);
        }
        return chars;
    }

    /**
     * XORs each character in place with the cycled key table and returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, xorBytesLength = chars.length; i < xorBytesLength; i++) {
            chars[i] ^= xorKeys[i % xorKeys.length];
        }
        return new String(chars).intern();
    }

    // END OBFUSCATOR
}
