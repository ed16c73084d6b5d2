/*
 * Builds a form panel for a domain's name and description and converts between its fields and a
 * DomainDescriptor. The constructor sets up the labels once, from StringResource lookups. It also
 * sets up the layout, using MigLayout constraints held in the static strings table. The editable
 * flag affects only the name field; the description area is never disabled. The descriptor
 * constructor creates a disabled name field and fills both fields. isCorrect is the Verifiable
 * check: it requires a non-empty name, and otherwise shows a notification and moves focus to the
 * failing component.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DomainModel extends ContextPanel implements Verifiable {
    private static final String nameKey;
    private static final String descriptionKey;
    private static final String errorTitle;
    private static final String nameError;

    /**
     * Column width shared by the name field and the description area; areaRows sets the area's
     * height in rows.
     */
    private static final int fieldColumns = 20;
    private static final int areaRows = 3;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(fieldColumns);
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;
    /**
     * Indexes 0 to 3 are MigLayout constraint strings used in layoutComponents, and index 4 is the
     * text returned by toString.
     */
    private static final String[] strings;

    static {
        // All constants are assigned in this static block, so the final fields are set before any
        // constructor reads them.
        String[] values = new String[5];
        nameError = decode(prepare(""));
        errorTitle = decode(prepare(""));
        nameKey = decode(prepare(""));
        descriptionKey = decode(prepare(""));
        values[0] = decode(prepare(""));
        values[1] = decode(prepare(""));
        values[2] = decode(prepare(""));
        values[3] = decode(prepare(""));
        values[4] = decode(prepare(""));
        strings = values;
    }

    /**
     * The description components must exist before createLabels and layoutComponents run, because
     * both read these fields; calling them earlier would hit null components.
     */
    public DomainModel(EventContext context, boolean editable) {
        super(context);
        nameField.setEnabled(editable);
        descriptionLabel = new JLabel();
        descriptionArea = new JTextArea(areaRows, fieldColumns);
        createLabels();
        layoutComponents();
    }

    /**
     * The name field is disabled here. descriptor must be non-null, since setDescriptor calls its
     * getters without a check.
     */
    public DomainModel(EventContext context, DomainDescriptor descriptor) {
        this(context, false);
        setDescriptor(descriptor);
    }


    public String getDomainName() {
        return nameField.getText();
    }

    public void setDomainName(String name) {
        nameField.setText(name);
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public void setDescription(String description) {
        descriptionArea.setText(description);
    }

    /**
     * Builds a new descriptor from the current field text on each call without validating it, so
     * call isCorrect first if an empty name must be refused.
     */
    public DomainDescriptor getDescriptor() {
        return new DomainDescriptor(getDomainName(), getDescription());
    }

    public void setDescriptor(DomainDescriptor descriptor) {
        setDomainName(descriptor.getName());
        setDescription(descriptor.getDescription());
    }

    /**
     * ComponentVerifier.notEmpty throws VerificationException when the name field is empty; the
     * exception carries both the message and the component, and that component then receives
     * focus.
     */
    @Override public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameError);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Returns fixed text from the constant table rather than the domain name entered in the form.
     */
    @Override public String toString() {
        return strings[4];
    }

    private void createLabels() {
        nameLabel.setText(new StringResource(context, nameKey).toString());
        descriptionLabel.setText(new StringResource(context, descriptionKey).toString());
    }

    private void layoutComponents() {
        // Components are added as label then component, and the field and scroll pane each get a
        // constraint string from the table.
        setLayout(new MigLayout("", strings[3], strings[1]));
        add(nameLabel);
        add(nameField, strings[0]);
        add(descriptionLabel);
        add(new JScrollPane(descriptionArea), strings[2]);
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        // A one-character input gets an extra XOR on its only char before decode applies the
        // positional key; other lengths pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
