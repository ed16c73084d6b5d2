/*
 * Builds an account page with a required key-file path, a browse button that fills it, and a
 * password field. The components are created in field initializers, which run after the super
 * constructor has set context; the constructor then sets the localized labels and lays the rows
 * out. isCorrect checks only that the path is filled, and the getters return the raw field
 * contents.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.AccountPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyFilePassphrasePanel extends AccountPanel {
    /**
     * Filter extensions for the chooser, assigned in the static block once decoding is possible.
     */
    private static final String[] extensions;
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(15);
    /**
     * Field initializers run in textual order, so pathField already exists when the browse action
     * is bound to it here.
     */
    private final JButton browseButton = new JButton(new BrowseAction(new StringResource(context, encodedStrings[12]).toString(), '\0', createFileChooser(), pathField));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(15);

    public KeyFilePassphrasePanel(EventContext context) {
        super(context, new JPanel());
        initLabels();
        layoutComponents();
    }

    /**
     * Raw text with no suffix added and no trimming.
     */
    public String getPath() {
        return pathField.getText();
    }

    /**
     * Not validated by isCorrect, so it may be empty; each call returns a new array.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Only the path is checked; on failure a notification shows and focus moves to the component
     * from the exception.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(pathField, encodedStrings[1]);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, encodedStrings[0], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * No approve-button text is set, so this chooser keeps JFileChooser's default caption.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, encodedStrings[3]).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, encodedStrings[2]).toString(), extensions));
        return chooser;
    }

    private void initLabels() {
        header.setText(new StringResource(context, encodedStrings[5]).toString(), new StringResource(context, encodedStrings[7]).toString());
        pathLabel.setText(new StringResource(context, encodedStrings[4]).toString());
        passwordLabel.setText(new StringResource(context, encodedStrings[6]).toString());
    }

    private void layoutComponents() {
        // Default layout constraints, with column and row constraints from the string table; the
        // path and password fields share one cell constraint.
        content.setLayout(new MigLayout("", encodedStrings[8], encodedStrings[10]));
        content.add(pathLabel);
        content.add(pathField, encodedStrings[9]);
        content.add(browseButton, encodedStrings[11]);
        content.add(passwordLabel);
        content.add(passwordField, encodedStrings[9]);
    }

    // START OBFUSCATOR
    private static final int[] xorKeys = new int[] {0x1b, 0x44, 0xe, 0x40, 0x7c};

    private static final String[] encodedStrings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    static {
        // Both extensions are decoded here, after xorKeys and encodedStrings are set.
        extensions = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    /**
     * A single-character value is XORed once with a fixed constant here and again by xorDecode.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7c);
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
