/*
 * Collects the settings for exporting a key pair: a key file path and password, one of four
 * key-file formats, and an optional certificate file and public-key file, each with its own format
 * choice. Callers read these back through the path getters and the three factory methods, which
 * turn the selected radio button into a matching exporter object. The factories read the fields
 * when called, so they reflect whatever the user last entered. isCorrect checks the entries,
 * reports the first failure in a Notification and moves focus to the field at fault.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class KeyExportOptionsPanel extends AccountPanel {

    /**
     * Resource keys resolved through StringResource for the header, labels, dialog titles and
     * browse buttons; the last four serve isCorrect's notification title and failure messages.
     */
    private static final String keyFileTitleKey = xorDecode(toXorChars(""));
    private static final String keyFileMessageKey = xorDecode(toXorChars(""));
    private static final String keyFileLabelKey = xorDecode(toXorChars(""));
    private static final String formatLabelKey = xorDecode(toXorChars(""));
    private static final String keyFileDialogTitleKey = xorDecode(toXorChars(""));
    private static final String keyFileButtonKey = xorDecode(toXorChars(""));
    private static final String passwordLabelKey = xorDecode(toXorChars(""));
    private static final String confirmLabelKey = xorDecode(toXorChars(""));
    private static final String certificateCheckBoxKey = xorDecode(toXorChars(""));
    private static final String certificateFormatLabelKey = xorDecode(toXorChars(""));
    private static final String certificateDialogTitleKey = xorDecode(toXorChars(""));
    private static final String certificateButtonKey = xorDecode(toXorChars(""));
    private static final String publicKeyCheckBoxKey = xorDecode(toXorChars(""));
    private static final String publicKeyFormatLabelKey = xorDecode(toXorChars(""));
    private static final String publicKeyDialogTitleKey = xorDecode(toXorChars(""));
    private static final String publicKeyButtonKey = xorDecode(toXorChars(""));
    private static final String verificationTitleKey = xorDecode(toXorChars(""));
    private static final String certificateRequiredKey = xorDecode(toXorChars(""));
    private static final String publicKeyRequiredKey = xorDecode(toXorChars(""));
    private static final String differentFilesKey = xorDecode(toXorChars(""));
    /**
     * Preferred column count shared by every text and password field, so the rows have matching
     * widths.
     */
    private static final int TEXT_FIELD_COLUMNS = 20;

    private final JLabel keyFileLabel = new MarkedLabel();
    private final JTextField keyFileField = new JTextField(TEXT_FIELD_COLUMNS);
    /**
     * Instance initializers run after super(...) returns, so the inherited context is already set
     * here; each browse button gets its own file chooser and its paired text field. The static
     * messages array is filled at class load, before any instance exists, even though it is
     * declared at the end of the class.
     */
    private final JButton keyFileButton = new JButton(new BrowseAction(new StringResource(context, keyFileButtonKey).toString(), '\0', createKeyFileChooser(), keyFileField));
    
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(TEXT_FIELD_COLUMNS);
    private final JLabel confirmLabel = new JLabel();
    private final JPasswordField confirmField = new JPasswordField(TEXT_FIELD_COLUMNS);
    
    private final JLabel formatLabel = new JLabel();
    /**
     * The four key-file formats; buildLayout puts them in one ButtonGroup and selects
     * customKeyRadio as the default.
     */
    private final JRadioButton customKeyRadio = new JRadioButton();
    private final JRadioButton pkcs8Radio = new JRadioButton();
    private final JRadioButton jceKeyStoreRadio = new JRadioButton();
    private final JRadioButton jceKeyRadio = new JRadioButton();
    
    /**
     * Gates the certificate export: createCertificateExporter and the certificate checks in
     * isCorrect look at the other certificate controls only while this box is selected.
     */
    private final JCheckBox certificateCheckBox = new JCheckBox();
    private final JTextField certificateField = new JTextField(TEXT_FIELD_COLUMNS);
    private final JButton certificateButton = new JButton(new BrowseAction(new StringResource(context, certificateButtonKey).toString(), '\0', createCertificateFileChooser(), certificateField));
    
    private final JLabel certificateFormatLabel = new JLabel();
    private final JRadioButton rawCertificateRadio = new JRadioButton();
    private final JRadioButton pemCertificateRadio = new JRadioButton();
    private final JRadioButton jceKeyCertificateRadio = new JRadioButton();
    private final JRadioButton jceKeyStoreCertificateRadio = new JRadioButton();
    
    /**
     * Gates the public-key export the same way; this box is never preselected, so it starts
     * unchecked and createPublicKeyExporter returns null until the user checks it.
     */
    private final JCheckBox publicKeyCheckBox = new JCheckBox();
    private final JTextField publicKeyField = new JTextField(TEXT_FIELD_COLUMNS);
    private final JButton publicKeyButton = new JButton(new BrowseAction(new StringResource(context, publicKeyButtonKey).toString(), '\0', createPublicKeyFileChooser(), publicKeyField));
    
    private final JLabel publicKeyFormatLabel = new JLabel();
    private final JRadioButton x509Radio = new JRadioButton();
    private final JRadioButton pemPublicKeyRadio = new JRadioButton();
    private final JRadioButton puttyRadio = new JRadioButton();
    private final JRadioButton sshRadio = new JRadioButton();
    
    /**
     * Fifth public-key format, the only one that maps to PgpPublicKeyFile and uses the algorithm
     * and private key passed to createPublicKeyExporter.
     */
    private final JRadioButton algorithmKeyRadio = new JRadioButton();
    
    /**
     * Labels are set before buildLayout adds the components; the StandardPanel passed to super is
     * the content that buildLayout casts back.
     */
    public KeyExportOptionsPanel(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        buildLayout();
        // When ClientOptions.countEvents is on, each construction increments the shared
        // AbstractEvent.count.
        if (ClientOptions.countEvents) {
            AbstractEvent.count++;
        }
    }
    
    public String getKeyFilePath() {
        return keyFileField.getText();
    }
    
    public KeyPairExporter createKeyPairExporter(Certificate[] certificateChain) {
        File keyFile = new File(keyFileField.getText());
        // getPassword gives a fresh char array on each call, and that array is handed to the
        // exporter.
        char[] password = passwordField.getPassword();
        
        // The custom format becomes a PemKeyPairFile that takes the password. PKCS8 gets neither
        // password nor chain. Both JCE variants take the certificate chain and use the same
        // password for the store and the key.
        if (customKeyRadio.isSelected()) {
            PemKeyPairFile exporter = new PemKeyPairFile(keyFile);
            exporter.setPassword(password);
            return exporter;
        } else if (pkcs8Radio.isSelected()) {
            return new PKCS8KeyPairFile(keyFile);
        } else if (jceKeyStoreRadio.isSelected()) {
            JCEKeyPairFile exporter = new JCEKeyPairFile(messages[1], messages[3], keyFile, messages[6]);
            exporter.setCertificateChain(certificateChain);
            exporter.setPassword(password);
            exporter.setKeyPassword(password);
            return exporter;
        } else {
            JCEKeyPairFile exporter = new JCEKeyPairFile(messages[4], keyFile, messages[6]);
            exporter.setCertificateChain(certificateChain);
            exporter.setPassword(password);
            exporter.setKeyPassword(password);
            return exporter;
        }
    }

    public String getCertificatePath() {
        return certificateField.getText();
    }

    public CertificateExporter createCertificateExporter() {
        // Returns null when the certificate option is unchecked, so a caller must treat null as no
        // certificate export.
        if (certificateCheckBox.isSelected()) {
            File certificateFile = new File(certificateField.getText());
            if (rawCertificateRadio.isSelected()) {
                return new RawCertificateFile(certificateFile);
            } else if (pemCertificateRadio.isSelected()) {
                return new PEMCertificateFile(certificateFile);
            } else if (jceKeyStoreCertificateRadio.isSelected()) {
                return new JCECertificateFile(messages[1], messages[3], certificateFile, messages[2]);
            } else {
                return new JCECertificateFile(messages[4], certificateFile, messages[2]);
            }
        } else {
            return null;
        }
    }

    public String getPublicKeyPath() {
        return publicKeyField.getText();
    }

    public PublicKeyExporter createPublicKeyExporter(String keyAlgorithm, PrivateKey privateKey) {
        // Returns null when the public-key option is unchecked.
        if (publicKeyCheckBox.isSelected()) {
            File publicKeyFile = new File(publicKeyField.getText());
            if (x509Radio.isSelected()) {
                return new X509PublicKeyFile(publicKeyFile);
            } else if (pemPublicKeyRadio.isSelected()) {
                return new PEMPublicKeyFile(publicKeyFile);
            } else if (puttyRadio.isSelected()) {
                return new PuttyPublicKeyFile(publicKeyFile);
            } else if (sshRadio.isSelected()) {
                return new SshPublicKeyFile(publicKeyFile);
            } else if (algorithmKeyRadio.isSelected()) {
                return new PgpPublicKeyFile(publicKeyFile, keyAlgorithm, privateKey);
            } else {
                throw new IllegalStateException(messages[5]);
            }
        } else {
            return null;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first VerificationException: non-empty optional
     * paths, then key file distinct from the certificate and public-key files, then those two from
     * each other, then the password confirmation.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheckBox.isSelected())
                ComponentVerifier.notEmpty(certificateField, certificateRequiredKey);
            if (publicKeyCheckBox.isSelected())
                ComponentVerifier.notEmpty(publicKeyField, publicKeyRequiredKey);
            // Paths are compared in absolute form, so a relative path and its absolute spelling
            // clash; with working directory /home/u, "key.pem" and "/home/u/key.pem" both become
            // "/home/u/key.pem" and are rejected.
            if (certificateCheckBox.isSelected())
                ComponentVerifier.isTrue(!new File(keyFileField.getText()).getAbsolutePath().equals(new File(certificateField.getText()).getAbsolutePath()), certificateField, differentFilesKey);
            if (publicKeyCheckBox.isSelected())
                ComponentVerifier.isTrue(!new File(keyFileField.getText()).getAbsolutePath().equals(new File(publicKeyField.getText()).getAbsolutePath()), publicKeyField, differentFilesKey);
            if (certificateCheckBox.isSelected() && publicKeyCheckBox.isSelected())
                ComponentVerifier.isTrue(!new File(certificateField.getText()).getAbsolutePath().equals(new File(publicKeyField.getText()).getAbsolutePath()), certificateField, differentFilesKey);
            // The password check runs last, so path errors are reported first; Arrays.equals
            // compares the two char arrays element by element, and two empty passwords pass.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, messages[8]);
            return true;
        } catch (VerificationException e) {
            // The message comes from the failed check, and focus then goes to the component
            // carried by the exception.
            new Notification(context, verificationTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // The panel's display text comes from messages[7].
        return messages[7];
    }

    /**
     * The three chooser factories differ only in dialog title: each allows files only and takes
     * its approve-button text from messages[0], which, unlike most messages entries, is passed
     * through StringResource as a key.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, keyFileDialogTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, messages[0]).toString());
        return fileChooser;
    }

    private JFileChooser createCertificateFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, certificateDialogTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, messages[0]).toString());
        return fileChooser;
    }

    private JFileChooser createPublicKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, publicKeyDialogTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, messages[0]).toString());
        return fileChooser;
    }

    /**
     * Radio texts are taken straight from messages, while the header, labels and check boxes go
     * through StringResource; several buttons share a text, as messages[15] labels the custom key,
     * PEM certificate and PEM public key options.
     */
    private void initLabels() {
        header.setText(new StringResource(context, keyFileTitleKey).toString(), new StringResource(context, keyFileMessageKey).toString());

        keyFileLabel.setText(new StringResource(context, keyFileLabelKey).toString());
        formatLabel.setText(new StringResource(context, formatLabelKey).toString());
        customKeyRadio.setText(messages[15]);
        pkcs8Radio.setText(messages[9]);
        jceKeyStoreRadio.setText(messages[12]);
        jceKeyRadio.setText(messages[14]);

        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        confirmLabel.setText(new StringResource(context, confirmLabelKey).toString());

        certificateCheckBox.setText(new StringResource(context, certificateCheckBoxKey).toString());
        certificateFormatLabel.setText(new StringResource(context, certificateFormatLabelKey).toString());
        rawCertificateRadio.setText(messages[10]);
        pemCertificateRadio.setText(messages[15]);
        jceKeyStoreCertificateRadio.setText(messages[12]);
        jceKeyCertificateRadio.setText(messages[14]);

        publicKeyCheckBox.setText(new StringResource(context, publicKeyCheckBoxKey).toString());
        publicKeyFormatLabel.setText(new StringResource(context, publicKeyFormatLabelKey).toString());
        x509Radio.setText(messages[10]);
        pemPublicKeyRadio.setText(messages[15]);
        puttyRadio.setText(messages[11]);
        sshRadio.setText(messages[16]);
        algorithmKeyRadio.setText(messages[13]);
    }

    /**
     * Rows are added to the StandardPanel in display order, and finish() is called only after all
     * of them; each radio set gets its own ButtonGroup and a default selection.
     */
    private void buildLayout() {
        StandardPanel panel = (StandardPanel) content;
        panel.addTextField(keyFileLabel, keyFileField, keyFileButton);

        JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        formatPanel.add(customKeyRadio);
        formatPanel.add(pkcs8Radio);
        formatPanel.add(jceKeyStoreRadio);
        formatPanel.add(jceKeyRadio);

        panel.addComponent(formatLabel, formatPanel);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);

        ButtonGroup group = new ButtonGroup();
        group.add(customKeyRadio);
        group.add(pkcs8Radio);
        group.add(jceKeyStoreRadio);
        group.add(jceKeyRadio);
        customKeyRadio.setSelected(true);

        panel.addCheckBox(certificateCheckBox, certificateField, certificateButton);

        JPanel certificatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        certificatePanel.add(rawCertificateRadio);
        certificatePanel.add(pemCertificateRadio);
        certificatePanel.add(jceKeyStoreCertificateRadio);
        certificatePanel.add(jceKeyCertificateRadio);

        panel.addComponent(certificateFormatLabel, certificatePanel);
        // The certificate check box is selected only after this controller is created for it and
        // its dependent controls.
        new EnablingController(certificateCheckBox, certificateField, certificateButton, rawCertificateRadio, pemCertificateRadio, jceKeyStoreCertificateRadio, jceKeyCertificateRadio);

        certificateCheckBox.setSelected(true);

        // The group variable is reused; the earlier ButtonGroup stays attached to the key-format
        // buttons.
        group = new ButtonGroup();
        group.add(rawCertificateRadio);
        group.add(pemCertificateRadio);
        group.add(jceKeyStoreCertificateRadio);
        group.add(jceKeyCertificateRadio);
        rawCertificateRadio.setSelected(true);

        panel.addCheckBox(publicKeyCheckBox, publicKeyField, publicKeyButton);

        JPanel publicKeyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        publicKeyPanel.add(x509Radio);
        publicKeyPanel.add(pemPublicKeyRadio);
        publicKeyPanel.add(puttyRadio);
        publicKeyPanel.add(sshRadio);
        publicKeyPanel.add(algorithmKeyRadio);

        panel.addComponent(publicKeyFormatLabel, publicKeyPanel);
        // A separate controller ties the public-key check box to its field, button and five format
        // buttons.
        new EnablingController(publicKeyCheckBox, publicKeyField, publicKeyButton, x509Radio, pemPublicKeyRadio, puttyRadio, sshRadio, algorithmKeyRadio);

        group = new ButtonGroup();
        group.add(x509Radio);
        group.add(pemPublicKeyRadio);
        group.add(puttyRadio);
        group.add(sshRadio);
        group.add(algorithmKeyRadio);
        x509Radio.setSelected(true);

        panel.finish();
    }

    // Flips the first character of single-character keys before the XOR decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x55;
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String xorDecode(char[] s) {
        // The key cycles with i % 5, so for a seven-character input positions 0 and 5 use 98 and
        // position 6 uses 36.
        for (int i = 0, n = s.length; i < n; i++) {
            char key;
            switch (i % 5) {
            case 0:
                key = 98;
                break;
            case 1:
                key = 36;
                break;
            case 2:
                key = 52;
                break;
            case 3:
                key = 60;
                break;
            default:
                key = 85;
                break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        // intern makes equal decoded keys share one String instance.
        return new String(s).intern();
    }

    /**
     * Seventeen entries, indexed 0 to 16 throughout the class; as a static field this is filled
     * when the class loads, before any instance initializer reads it.
     */
    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };
}
