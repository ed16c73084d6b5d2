/*
 * Lets the user choose whether to export a certificate, a public key or both, with a target file
 * and a format for each. The factory methods then build the matching exporter from those choices.
 * The includeCertificate flag, fixed at construction, decides whether the certificate section is
 * laid out at all. When it is not, the certificate checkbox is never selected, so
 * createCertificateExporter returns null and isCorrect skips the certificate checks. The static
 * block fills the label and parameter strings through xorDecode and toXorChars. Callers are
 * expected to confirm isCorrect before asking for exporters or paths.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.AccountPanel;
import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.PgpPublicKeyFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ExportOptionsDialog extends AccountPanel {

    private static final String sectionTitle;
    private static final String sectionDescription;
    private static final String exportCertificateText;
    private static final String certificateFormatText;
    private static final String certificateChooserTitle;
    private static final String certificateBrowseLabel;
    private static final String exportKeyText;
    private static final String keyFormatText;
    private static final String keyChooserTitle;
    private static final String keyBrowseLabel;
    private static final String errorTitle;
    private static final String certificateRequiredMessage;
    private static final String keyRequiredMessage;
    private static final String sameFileMessage;

    /**
     * Column count for both path fields.
     */
    private static final int FIELD_WIDTH = 20;

    /**
     * Set before layoutFields runs, so it decides which sections appear. It cannot change
     * afterwards.
     */
    private final boolean includeCertificate;

    private final JCheckBox exportCertificateBox;
    private final JTextField certificateField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawCertificateButton;
    private final JRadioButton pemCertificateButton;
    private final JRadioButton plainJceButton;
    private final JRadioButton encryptedJceButton;

    private final JCheckBox exportKeyBox;
    private final JTextField keyField;
    private final JButton keyBrowseButton;
    private final JLabel keyFormatLabel;
    private final JRadioButton x509Button;
    private final JRadioButton pemKeyButton;
    private final JRadioButton puttyButton;
    private final JRadioButton sshButton;
    private final JRadioButton pgpButton;

    /**
     * Shared strings indexed by position. Index 0 is the approve-button text of both choosers, 1
     * is passed to both JCE exporters, 2 to 4 are JCE parameters, 5 to 11 are format button
     * captions, and 12 is the message for a missing key format.
     */
    private static final String[] texts;

    /**
     * All components are created before initLabels and layoutFields, because both methods read
     * these fields. The two choosers are built inside the constructor and need context from the
     * superclass.
     */
    public ExportOptionsDialog(EventContext context, boolean includeCertificate) {
        super(context, new StandardPanel());
        this.includeCertificate = includeCertificate;

        exportCertificateBox = new JCheckBox();
        certificateField = new JTextField(FIELD_WIDTH);
        // BrowseAction receives the certificate chooser and certificateField. The key section
        // below repeats the same pattern with its own chooser and field.
        certificateBrowseButton = new JButton(new BrowseAction(
                new StringResource(this.context, certificateBrowseLabel).toString(),
                '\0',
                createCertificateFileChooser(),
                certificateField
        ));
        certificateFormatLabel = new JLabel();
        rawCertificateButton = new JRadioButton();
        pemCertificateButton = new JRadioButton();
        plainJceButton = new JRadioButton();
        encryptedJceButton = new JRadioButton();

        exportKeyBox = new JCheckBox();
        keyField = new JTextField(FIELD_WIDTH);
        keyBrowseButton = new JButton(new BrowseAction(
                new StringResource(this.context, keyBrowseLabel).toString(),
                '\0',
                createKeyFileChooser(),
                keyField
        ));
        keyFormatLabel = new JLabel();
        x509Button = new JRadioButton();
        pemKeyButton = new JRadioButton();
        puttyButton = new JRadioButton();
        sshButton = new JRadioButton();
        pgpButton = new JRadioButton();

        initLabels();
        layoutFields();
    }

    /**
     * Returns the raw text, even when certificate export is off or the section is hidden.
     */
    public String getCertificatePath() {
        return certificateField.getText();
    }

    public String getKeyPath() {
        return keyField.getText();
    }

    /**
     * Returns null when the checkbox is off. Otherwise it picks the exporter from the selected
     * format. The final else covers plain JCE and also the case where no button is selected.
     * Encrypted JCE uses the four-argument constructor with texts 2 and 4; plain JCE uses the
     * three-argument one with text 3.
     */
    public CertificateExporter createCertificateExporter() {
        if (!exportCertificateBox.isSelected()) {
            return null;
        }

        // Built from the current text without further checks; isCorrect is what rejects an empty
        // path.
        File file = new File(certificateField.getText());
        if (rawCertificateButton.isSelected()) {
            return new RawCertificateFile(file);
        } else if (pemCertificateButton.isSelected()) {
            return new PEMCertificateFile(file);
        } else if (encryptedJceButton.isSelected()) {
            return new JCECertificateFile(texts[2], texts[4], file, texts[1]);
        } else {
            return new JCECertificateFile(texts[3], file, texts[1]);
        }
    }

    /**
     * alias and privateKey are used only for the PGP format; the other formats need only the file.
     * Returns null when the key checkbox is off.
     */
    public PublicKeyExporter createPublicKeyExporter(String alias, PrivateKey privateKey) {
        if (!exportKeyBox.isSelected()) {
            return null;
        }

        File file = new File(keyField.getText());
        if (x509Button.isSelected()) {
            return new X509PublicKeyFile(file);
        } else if (pemKeyButton.isSelected()) {
            return new PEMPublicKeyFile(file);
        } else if (puttyButton.isSelected()) {
            return new PuttyPublicKeyFile(file);
        } else if (sshButton.isSelected()) {
            return new SshPublicKeyFile(file);
        } else if (pgpButton.isSelected()) {
            return new PgpPublicKeyFile(file, alias, privateKey);
        } else {
            // Reached only if no key format is selected. layoutFields always selects x509Button,
            // and the button group allows only one selection, so a normally built dialog does not
            // reach it.
            throw new IllegalStateException(texts[12]);
        }
    }

    /**
     * Checks run in order and stop at the first failure. First the certificate path if that export
     * is on, then the key path if that export is on, then whether both point to the same file. On
     * failure it shows a notification, moves focus to the offending field and returns false.
     */
    public boolean isCorrect() {
        try {
            if (exportCertificateBox.isSelected()) {
                ComponentVerifier.notEmpty(certificateField, certificateRequiredMessage);
            }
            if (exportKeyBox.isSelected()) {
                ComponentVerifier.notEmpty(keyField, keyRequiredMessage);
            }
            if (exportCertificateBox.isSelected() && exportKeyBox.isSelected()) {
                // Relative paths resolve against the working directory before comparing, so
                // "cert.pem" and its absolute form count as the same file. The failure is reported
                // on certificateField.
                ComponentVerifier.isTrue(!new File(certificateField.getText()).getAbsolutePath().equals(
                        new File(keyField.getText()).getAbsolutePath()),
                        certificateField,
                        sameFileMessage);
            }
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * FILES_ONLY keeps directories from being chosen as export targets. The approve button shows
     * texts[0], shared with the key chooser.
     */
    private JFileChooser createCertificateFileChooser() {
        JFileChooser certificateFileChooser = new JFileChooser();
        certificateFileChooser.setDialogTitle(new StringResource(context, certificateChooserTitle).toString());
        certificateFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        certificateFileChooser.setApproveButtonText(new StringResource(context, texts[0]).toString());
        return certificateFileChooser;
    }

    private JFileChooser createKeyFileChooser() {
        JFileChooser keyFileChooser = new JFileChooser();
        keyFileChooser.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        keyFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        keyFileChooser.setApproveButtonText(new StringResource(context, texts[0]).toString());
        return keyFileChooser;
    }

    /**
     * Button captions are set directly from texts, without StringResource. The raw certificate and
     * x509 buttons share texts[11], and the two PEM buttons share texts[10].
     */
    private void initLabels() {
        header.setText(new StringResource(context, sectionTitle).toString(),
                new StringResource(context, sectionDescription).toString());

        exportCertificateBox.setText(new StringResource(context, exportCertificateText).toString());
        certificateFormatLabel.setText(new StringResource(context, certificateFormatText).toString());
        rawCertificateButton.setText(texts[11]);
        pemCertificateButton.setText(texts[10]);
        encryptedJceButton.setText(texts[5]);
        plainJceButton.setText(texts[7]);

        exportKeyBox.setText(new StringResource(context, exportKeyText).toString());
        keyFormatLabel.setText(new StringResource(context, keyFormatText).toString());
        x509Button.setText(texts[11]);
        pemKeyButton.setText(texts[10]);
        puttyButton.setText(texts[6]);
        sshButton.setText(texts[9]);
        pgpButton.setText(texts[8]);
    }

    private void layoutFields() {
        // The cast holds because the constructor always passes a StandardPanel to super.
        StandardPanel contentPanel = (StandardPanel) this.content;

        // certificate export
        if (includeCertificate) {
            contentPanel.addCheckBox(exportCertificateBox, certificateField, certificateBrowseButton);
            JPanel certificateFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            certificateFormatPanel.add(rawCertificateButton);
            certificateFormatPanel.add(pemCertificateButton);
            certificateFormatPanel.add(encryptedJceButton);
            certificateFormatPanel.add(plainJceButton);
            contentPanel.addComponent(certificateFormatLabel, certificateFormatPanel);
            // The controller is given the checkbox followed by every control of its section. The
            // instance is not stored, and the checkbox's initial state is set only after the
            // controller has been built.
            new EnablingController(
                    exportCertificateBox,
                    certificateField,
                    certificateBrowseButton,
                    rawCertificateButton,
                    pemCertificateButton,
                    encryptedJceButton,
                    plainJceButton
            );
            // The certificate export starts selected whenever its section is shown.
            exportCertificateBox.setSelected(true);

            // Grouping makes the four format buttons mutually exclusive. Selecting raw afterwards
            // guarantees a format, so createCertificateExporter falls through to plain JCE only
            // when that option is chosen.
            ButtonGroup certificateGroup = new ButtonGroup();
            certificateGroup.add(rawCertificateButton);
            certificateGroup.add(pemCertificateButton);
            certificateGroup.add(encryptedJceButton);
            certificateGroup.add(plainJceButton);
            rawCertificateButton.setSelected(true);
        }

        // key export
        contentPanel.addCheckBox(exportKeyBox, keyField, keyBrowseButton);
        JPanel keyFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        keyFormatPanel.add(x509Button);
        keyFormatPanel.add(pemKeyButton);
        keyFormatPanel.add(puttyButton);
        keyFormatPanel.add(sshButton);
        keyFormatPanel.add(pgpButton);
        contentPanel.addComponent(keyFormatLabel, keyFormatPanel);
        new EnablingController(
                exportKeyBox,
                keyField,
                keyBrowseButton,
                x509Button,
                pemKeyButton,
                puttyButton,
                sshButton,
                pgpButton
        );
        // Key export starts selected only when the certificate section is hidden. With both
        // sections shown, only the certificate box starts ticked.
        exportKeyBox.setSelected(!includeCertificate);

        ButtonGroup keyGroup = new ButtonGroup();
        keyGroup.add(x509Button);
        keyGroup.add(pemKeyButton);
        keyGroup.add(puttyButton);
        keyGroup.add(sshButton);
        keyGroup.add(pgpButton);
        // A default selection here keeps createPublicKeyExporter off its IllegalStateException
        // branch.
        x509Button.setSelected(true);

        // Called last, after both optional and fixed rows are added.
        contentPanel.finish();
    }

    static {
        // Runs once at class load. It assigns each static final String and builds the 13-entry
        // texts array before any instance exists.
        String[] values = new String[13];
        exportKeyText = xorDecode(toXorChars(""));
        keyRequiredMessage = xorDecode(toXorChars(""));
        certificateBrowseLabel = xorDecode(toXorChars(""));
        certificateRequiredMessage = xorDecode(toXorChars(""));
        errorTitle = xorDecode(toXorChars(""));
        sectionTitle = xorDecode(toXorChars(""));
        certificateChooserTitle = xorDecode(toXorChars(""));
        keyChooserTitle = xorDecode(toXorChars(""));
        keyBrowseLabel = xorDecode(toXorChars(""));
        keyFormatText = xorDecode(toXorChars(""));
        sectionDescription = xorDecode(toXorChars(""));
        exportCertificateText = xorDecode(toXorChars(""));
        sameFileMessage = xorDecode(toXorChars(""));
        certificateFormatText = xorDecode(toXorChars(""));
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        values[4] = xorDecode(toXorChars(""));
        values[5] = xorDecode(toXorChars(""));
        values[6] = xorDecode(toXorChars(""));
        values[7] = xorDecode(toXorChars(""));
        values[8] = xorDecode(toXorChars(""));
        values[9] = xorDecode(toXorChars(""));
        values[10] = xorDecode(toXorChars(""));
        values[11] = xorDecode(toXorChars(""));
        values[12] = xorDecode(toXorChars(""));
        texts = values;
    }

    /**
     * Only an input of exactly one character is XORed, with 0x64. All other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x64);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with the key for its index mod 5. For example, index 9 gives 9 %
     * 5 = 4, so the default key 0x64 applies. A one-character input gets 0x64 and then 0x5D, a net
     * XOR of 0x39. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x5D);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x2E);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x22);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x79);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x64);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
