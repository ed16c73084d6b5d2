/*
 * Builds an account page that collects an optional key file with its passphrase and an optional
 * certificate file, each chosen by typing a path or through a browse dialog. The constructor
 * creates every component, then initLabels fills the header and labels from localized resources,
 * and layoutComponents places them and ties each check box to its field and button. Callers run
 * isCorrect before reading the getters; on failure it shows a notification and focuses the field
 * that failed. The two path getters return null while their box is unticked and otherwise append a
 * fixed suffix to the typed text.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.AccountPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyCredentialsPanel extends AccountPanel {

    /**
     * Filter extensions shared by both file choosers; assigned in the static block because its
     * first entry reuses encodedStrings[2], which must be built first.
     */
    private static final String[] fileExtensions;
    /**
     * When false the key-file row is never added and its box is never ticked, so getKeyFilePath
     * returns null and isCorrect skips the key-file rule.
     */
    private final boolean showKeyFileOption;

    private final JCheckBox keyFileCheckBox;
    private final JTextField keyFileField;
    private final JButton keyFileButton;
    private final JLabel passphraseLabel;
    private final JPasswordField passphraseField;

    private final JCheckBox certificateCheckBox;
    private final JTextField certificateField;
    private final JButton certificateButton;

    public KeyCredentialsPanel(EventContext context, boolean showKeyFileOption) {
        super(context, new JPanel());
        this.showKeyFileOption = showKeyFileOption;
        keyFileCheckBox = new JCheckBox();
        keyFileField = new JTextField(15);
        // The browse action writes the chosen file into keyFileField; the chooser is built here,
        // after super has set context, which the chooser's resources read.
        keyFileButton = new JButton(new BrowseAction(new StringResource(this.context, encodedStrings[7]).toString(), '\0', createKeyFileChooser(), keyFileField));
        passphraseLabel = new JLabel();
        passphraseField = new JPasswordField(15);
        certificateCheckBox = new JCheckBox();
        certificateField = new JTextField(15);
        // Both browse buttons use the same caption resource, but each has its own chooser and
        // target field.
        certificateButton = new JButton(new BrowseAction(new StringResource(this.context, encodedStrings[7]).toString(), '\0', createCertificateChooser(), certificateField));

        initLabels();
        layoutComponents();
    }

    /**
     * Example: box ticked and field empty gives "" (appendExtension leaves it alone); box unticked
     * gives null whatever the field holds.
     */
    public String getKeyFilePath() {
        return keyFileCheckBox.isSelected() ? appendExtension(keyFileField.getText()) : null;
    }

    /**
     * Returned whether or not the key-file box is ticked; JPasswordField hands back a fresh array,
     * so the caller may clear it after use.
     */
    public char[] getPassphrase() {
        return passphraseField.getPassword();
    }

    public String getCertificatePath() {
        return certificateCheckBox.isSelected() ? appendExtension(certificateField.getText()) : null;
    }

    /**
     * With the key-file option shown and ticked, it passes if either the key or the certificate
     * field has non-blank text and returns at once, so the certificate rule below is not applied.
     * Example: key "  " and certificate "a" passes. Otherwise a ticked certificate box needs a
     * non-empty certificate field.
     */
    public boolean isCorrect() {
        try {
            if (showKeyFileOption && keyFileCheckBox.isSelected()) {
                // trim makes blank-only text count as empty; when both fields are empty the error
                // points at keyFileField.
                ComponentVerifier.isTrue(keyFileField.getText().trim().length() > 0 || certificateField.getText().trim().length() > 0, keyFileField, encodedStrings[1]);
                return true;
            }
            if (certificateCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(certificateField, encodedStrings[1]);
            }
            return true;
        } catch (VerificationException ex) {
            // Title comes from the string table and text from the exception, and focus goes to the
            // component the exception carries.
            new Notification(context, encodedStrings[0], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Key-file chooser: own title and filter description, but the same approve caption and
     * extensions as the certificate chooser.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, encodedStrings[17]).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, encodedStrings[16]).toString(), fileExtensions));
        chooser.setApproveButtonText(new StringResource(context, encodedStrings[10]).toString());
        return chooser;
    }

    private JFileChooser createCertificateChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, encodedStrings[8]).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, encodedStrings[9]).toString(), fileExtensions));
        chooser.setApproveButtonText(new StringResource(context, encodedStrings[10]).toString());
        return chooser;
    }

    /**
     * An empty path stays empty instead of becoming just the suffix; a path already ending in
     * encodedStrings[2] is returned as is, so repeated calls never double the suffix.
     */
    private String appendExtension(String value) {
        if (value.length() == 0) { // do not add extension if path is empty
            return value;
        }
        return (value.endsWith(encodedStrings[2])) ? value : value + encodedStrings[2];
    }

    private void initLabels() {
        header.setText(new StringResource(context, encodedStrings[15]).toString(), new StringResource(context, encodedStrings[14]).toString());
        keyFileCheckBox.setText(new StringResource(context, encodedStrings[13]).toString());
        passphraseLabel.setText(new StringResource(context, encodedStrings[12]).toString());
        certificateCheckBox.setText(new StringResource(context, encodedStrings[11]).toString());
    }

    private void layoutComponents() {
        // MigLayout with default layout constraints and the column and row constraints taken from
        // the string table.
        content.setLayout(new MigLayout("", encodedStrings[6], encodedStrings[4]));

        // passphraseField is not passed to the enabling controller, only the key field and its
        // browse button are.
        if (showKeyFileOption) {
            content.add(keyFileCheckBox);
            content.add(keyFileField, encodedStrings[3]);
            content.add(keyFileButton, encodedStrings[5]);
            content.add(passphraseLabel);
            content.add(passphraseField, encodedStrings[5]);
            new EnablingController(keyFileCheckBox, keyFileField, keyFileButton);
            keyFileCheckBox.setSelected(true);
        }

        content.add(certificateCheckBox);
        content.add(certificateField, encodedStrings[3]);
        content.add(certificateButton);
        new EnablingController(certificateCheckBox, certificateField, certificateButton);
        // The certificate box starts ticked whether or not the key-file row is shown.
        certificateCheckBox.setSelected(true);
    }

    // START OBFUSCATOR
    private static final int[] xorKeys = new int[] {0x1d, 0x1d, 0x3d, 0x3e, 0x39};

    /**
     * Decoded once when the class loads; xorKeys is declared above, so it is already set when
     * these xorDecode calls run.
     */
    private static final String[] encodedStrings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    static {
        // fileExtensions is declared before encodedStrings but assigned here, after encodedStrings
        // is initialized in textual order.
        fileExtensions = new String[]{encodedStrings[2], xorDecode(toXorChars(""))};
    }

    /**
     * Turns the literal into a char array; a single-character value gets one extra XOR with a
     * fixed constant before xorDecode applies the key table.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x39);
        }
        return chars;
    }

    /**
     * XORs each character in place with xorKeys cycled by position (index 5 uses xorKeys[0] again)
     * and returns the interned result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, xorBytesLength = chars.length; i < xorBytesLength; i++) {
            chars[i] ^= xorKeys[i % xorKeys.length];
        }
        return new String(chars).intern();
    }

    // END OBFUSCATOR

}
