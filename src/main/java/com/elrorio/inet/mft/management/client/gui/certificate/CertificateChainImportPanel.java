/*
 * Builds a form that asks for a certificate chain file, a password and an alias, and turns those
 * inputs into a set of candidate importers that all read the same file. The static initializer
 * fills every label, message and parameter string through xorDecode and toXorChars once, when the
 * class loads, so they are ready before any constructor runs. The constructor creates the
 * components, labels them, then lays them out. isCorrect only checks that a file path was entered.
 * getCertificateChainImporters reads the current field values each time it is called, so it should
 * follow a successful isCorrect.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.AccountPanel;
import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.RawCertificateFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateChainImportPanel extends AccountPanel {


    public static final String panelTitle;
    public static final String panelDescription;
    private static final String fileLabelText;
    private static final String browseButtonText;
    private static final String passwordLabelText;
    private static final String aliasLabelText;
    private static final String errorTitle;
    private static final String fileRequiredMessage;
    private static final String chooserTitle;
    private static final String[] extensions;
    private static final String filterDescription;


    /**
     * Column count shared by the file, password and alias fields.
     */
    private static final int FIELD_WIDTH = 20;

    private final JLabel fileLabel;
    private final JTextField fileField;
    private final JButton browseButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel aliasLabel;
    private final JTextField aliasField;
    /**
     * Keystore arguments for the two JCE importers: index 0 goes to the shorter constructor, and
     * indexes 2 and 1 go to the longer one.
     */
    private static final String[] keyStoreParameters;

    static {
        // Runs once at class load, after the static fields are declared and before any instance
        // exists, so every static final String is assigned exactly once here.
        browseButtonText = xorDecode(toXorChars(""));
        passwordLabelText = xorDecode(toXorChars(""));
        aliasLabelText = xorDecode(toXorChars(""));
        filterDescription = xorDecode(toXorChars(""));
        chooserTitle = xorDecode(toXorChars(""));
        fileLabelText = xorDecode(toXorChars(""));
        fileRequiredMessage = xorDecode(toXorChars(""));
        panelDescription = xorDecode(toXorChars(""));
        String[] values = new String[3];
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        keyStoreParameters = values;
        extensions = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
        panelTitle = xorDecode(toXorChars(""));
        errorTitle = xorDecode(toXorChars(""));
    }

    /**
     * Every component must exist before initLabels and layoutFields run, because both methods read
     * these final fields.
     */
    public CertificateChainImportPanel(EventContext context) {
        super(context, new StandardPanel());
        fileLabel = new MarkedLabel();
        fileField = new JTextField(FIELD_WIDTH);
        // The chooser is built here, inside the constructor, and handed to BrowseAction together
        // with fileField. The '\0' argument is passed as given.
        browseButton = new JButton(new BrowseAction(new StringResource(this.context, browseButtonText).toString(), '\0', createFileChooser(), fileField));
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(FIELD_WIDTH);
        aliasLabel = new JLabel();
        aliasField = new JTextField(FIELD_WIDTH);
        initLabels();
        layoutFields();
    }

    /**
     * Builds five importers over the same File and the same alias and password input. Each call
     * creates fresh objects and reads the fields at that moment. The method does not check for an
     * empty path itself; isCorrect is where that is checked.
     */
    public CertificateChainImporter[] getCertificateChainImporters() {
        File file = new File(fileField.getText());
        JCECertificateChainFile cryptoKeyChain = new JCECertificateChainFile(keyStoreParameters[0], file, aliasField.getText());
        // Each importer gets its own getPassword result, because JPasswordField returns a new char
        // array on every call.
        cryptoKeyChain.setPassword(passwordField.getPassword());
        JCECertificateChainFile cryptoKeyAliasChain = new JCECertificateChainFile(keyStoreParameters[2], keyStoreParameters[1], file, aliasField.getText());
        cryptoKeyAliasChain.setPassword(passwordField.getPassword());
        PKCS7CertifcateChainFile pkcs7Chain = new PKCS7CertifcateChainFile(file);
        PEMCertificateChainFile pemChain = new PEMCertificateChainFile(file);
        RawCertificateFile rawFile = new RawCertificateFile(file);
        // The order in the array differs from the order of creation: callers receive the PEM
        // importer first, then the two JCE importers, PKCS7, and the raw file last.
        CertificateChainImporter[] importers = new CertificateChainImporter[] {
            pemChain,
            cryptoKeyChain,
            cryptoKeyAliasChain,
            pkcs7Chain,
            rawFile
        };
        return importers;
    }

    /**
     * Fails on an empty file field. It shows a notification with the verifier's message, moves
     * focus to the offending component and returns false. Password and alias may be left empty.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(fileField, fileRequiredMessage);
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Uses context, which is available once the superclass constructor has returned. The filter
     * restricts the chooser's listing to the extensions array.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitle).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescription).toString(), extensions));
        return fileChooser;
    }

    private void initLabels() {
        fileLabel.setText(new StringResource(context, fileLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelText).toString());
        header.setText(new StringResource(context, panelTitle).toString(), new StringResource(context, panelDescription).toString());
    }

    /**
     * The cast holds because the constructor always passes a StandardPanel to super.
     */
    private void layoutFields() {
        StandardPanel contentPanel = (StandardPanel)this.content;
        contentPanel.addTextField(fileLabel, fileField, browseButton);
        contentPanel.addTextField(passwordLabel, passwordField);
        contentPanel.addTextField(aliasLabel, aliasField);
        // Must come after the last addTextField, so all three rows exist when the panel is
        // completed.
        contentPanel.finish();
    }

    /**
     * Changes the input only when it is exactly one character long, XORing it with 0x46. Longer or
     * empty input comes back as an unchanged char array.
     */
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x46);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys, chosen by index mod 5. For example, index 7
     * gives 7 % 5 = 2, so the key is 0x21. A one-character input goes through 0x46 in toXorChars
     * and then 0x78 here, a net XOR of 0x3E.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x78);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x79);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x21);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x66);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x46);
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
