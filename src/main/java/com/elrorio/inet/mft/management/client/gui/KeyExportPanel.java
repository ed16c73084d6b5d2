package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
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

/**
 * Provides controls for exporting certificate and public key to files.
 */
class KeyExportPanel extends AccountPanel {

    private static final String HEADER_TITLE_KEY;
    private static final String HEADER_DESCRIPTION_KEY;
    private static final String CERTIFICATE_CHECK_BOX_KEY;
    private static final String CERTIFICATE_FORMAT_KEY;
    private static final String CERTIFICATE_CHOOSER_TITLE_KEY;
    private static final String CERTIFICATE_BROWSE_KEY;
    private static final String PUBLIC_KEY_CHECK_BOX_KEY;
    private static final String PUBLIC_KEY_FORMAT_KEY;
    private static final String PUBLIC_KEY_CHOOSER_TITLE_KEY;
    private static final String PUBLIC_KEY_BROWSE_KEY;
    private static final String ERROR_TITLE;
    private static final String EMPTY_CERTIFICATE_PATH_KEY;
    private static final String EMPTY_PUBLIC_KEY_PATH_KEY;
    private static final String SAME_PATHS_KEY;
    private static final int FIELD_COLUMNS = 20;
    private final boolean hasCertificate;
    private final JCheckBox certificateCheckBox;
    private final JTextField certificatePathField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton certificateRawButton;
    private final JRadioButton certificatePemButton;
    private final JRadioButton certificateKeyStoreButton;
    private final JRadioButton certificateProviderKeyStoreButton;
    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyPathField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton publicKeyX509Button;
    private final JRadioButton publicKeyPemButton;
    private final JRadioButton publicKeyPuttyButton;
    private final JRadioButton publicKeySshButton;

    private static final String[] STRINGS;


    static {
        String[] strings = new String[12];
        ERROR_TITLE = xorDecode(toXorChars(""));
        CERTIFICATE_CHOOSER_TITLE_KEY = xorDecode(toXorChars(""));
        HEADER_TITLE_KEY = xorDecode(toXorChars(""));
        HEADER_DESCRIPTION_KEY = xorDecode(toXorChars(""));
        PUBLIC_KEY_CHECK_BOX_KEY = xorDecode(toXorChars(""));
        CERTIFICATE_BROWSE_KEY = xorDecode(toXorChars(""));
        CERTIFICATE_FORMAT_KEY = xorDecode(toXorChars(""));
        CERTIFICATE_CHECK_BOX_KEY = xorDecode(toXorChars(""));
        PUBLIC_KEY_BROWSE_KEY = xorDecode(toXorChars(""));
        EMPTY_CERTIFICATE_PATH_KEY = xorDecode(toXorChars(""));
        PUBLIC_KEY_FORMAT_KEY = xorDecode(toXorChars(""));
        PUBLIC_KEY_CHOOSER_TITLE_KEY = xorDecode(toXorChars(""));
        SAME_PATHS_KEY = xorDecode(toXorChars(""));
        EMPTY_PUBLIC_KEY_PATH_KEY = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        STRINGS = strings;
    }

    /**
     * Creates panel for exporting certificate and public key to files.
     * @param context    application context.
     * @param hasCertificate flag indicating whether certificate export options are shown.
     */
    public KeyExportPanel(EventContext context, boolean hasCertificate) {
        super(context, new StandardPanel());
        final boolean stashedDebug = CreateKeyPanel.debug;
        this.hasCertificate = hasCertificate;
        certificateCheckBox = new JCheckBox();
        certificatePathField = new JTextField(FIELD_COLUMNS);
        certificateBrowseButton = new JButton(new BrowseAction(
                new StringResource(this.context, CERTIFICATE_BROWSE_KEY).toString(),
                    '\u0000', createCertificateFileChooser(), certificatePathField));
        certificateFormatLabel = new JLabel();
        certificateRawButton = new JRadioButton();
        certificatePemButton = new JRadioButton();
        certificateKeyStoreButton = new JRadioButton();
        certificateProviderKeyStoreButton = new JRadioButton();
        publicKeyCheckBox = new JCheckBox();
        publicKeyPathField = new JTextField(FIELD_COLUMNS);
        publicKeyBrowseButton = new JButton(new BrowseAction(
                new StringResource(this.context, PUBLIC_KEY_BROWSE_KEY).toString(),
                    '\u0000', createPublicKeyFileChooser(), publicKeyPathField));
        publicKeyFormatLabel = new JLabel();
        publicKeyX509Button = new JRadioButton();
        publicKeyPemButton = new JRadioButton();
        publicKeyPuttyButton = new JRadioButton();
        publicKeySshButton = new JRadioButton();
        initTexts();
        layoutComponents();
        if (AbstractEvent.dispatchDepth != 0) { CreateKeyPanel.debug = !stashedDebug; }
    }

    /**
     * Returns path to file, specified by user as destination for certificate.
     * @return path to file, specified by user as destination for certificate.
     */
    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    /**
     * Returns path to file, specified by user as destination for public key.
     * @return path to file, specified by user as destination for public key.
     */
    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    /**
     * Creates certificate exporter configured according to user input.
     * @return certificate exporter configured according to user input.
     */
    public CertificateExporter createCertificateExporter() {
        if (!certificateCheckBox.isSelected()) return null;
        final File file = new File(certificatePathField.getText());
        if (certificateRawButton.isSelected()) return new RawCertificateFile(file);
        if (certificatePemButton.isSelected()) return new PEMCertificateFile(file);
        if (certificateProviderKeyStoreButton.isSelected()) {
            return new JCECertificateFile(STRINGS[11], STRINGS[8], file, STRINGS[9]);
        } else return new JCECertificateFile(STRINGS[10], file, STRINGS[9]);
    }

    /**
     * Creates public key exporter configured according to user input.
     * @param alias alias of key pair being exported.
     * @param privateKey private key.
     * @return public key exporter configured according to user input.
     */
    public PublicKeyExporter createPublicKeyExporter(String alias, PrivateKey privateKey) {
        if (!publicKeyCheckBox.isSelected()) return null;
        final File file = new File(publicKeyPathField.getText());
        if (publicKeyX509Button.isSelected()) return new X509PublicKeyFile(file);
        if (publicKeyPemButton.isSelected()) return new PEMPublicKeyFile(file);
        if (publicKeyPuttyButton.isSelected()) return new PuttyPublicKeyFile(file);
        if (publicKeySshButton.isSelected()) return new SshPublicKeyFile(file);
        throw new IllegalStateException(STRINGS[6]);
    }

    /**
     * Checks if data entered by user is correct.
     * @return {@code true} if data is correct, {@code false} otherwise.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(certificatePathField, EMPTY_CERTIFICATE_PATH_KEY);
            }
            if (publicKeyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(publicKeyPathField, EMPTY_PUBLIC_KEY_PATH_KEY);
            }
            if (certificateCheckBox.isSelected() && publicKeyCheckBox.isSelected()) {
                ComponentVerifier.isTrue(!new File(certificatePathField.getText()).getAbsolutePath().equals(
                        new File(publicKeyPathField.getText()).getAbsolutePath()),
                        certificatePathField, SAME_PATHS_KEY);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, ERROR_TITLE, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createCertificateFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, CERTIFICATE_CHOOSER_TITLE_KEY).toString());
        result.setFileSelectionMode(JFileChooser.FILES_ONLY);
        result.setApproveButtonText(new StringResource(context, STRINGS[7]).toString());
        return result;
    }

    private JFileChooser createPublicKeyFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, PUBLIC_KEY_CHOOSER_TITLE_KEY).toString());
        result.setFileSelectionMode(JFileChooser.FILES_ONLY);
        result.setApproveButtonText(new StringResource(context, STRINGS[7]).toString());
        return result;
    }

    private void initTexts() {
        header.setText(new StringResource(context, HEADER_TITLE_KEY).toString(),
                new StringResource(context, HEADER_DESCRIPTION_KEY).toString());
        certificateCheckBox.setText(new StringResource(context, CERTIFICATE_CHECK_BOX_KEY).toString());
        certificateFormatLabel.setText(new StringResource(context, CERTIFICATE_FORMAT_KEY).toString());
        certificateRawButton.setText(STRINGS[2]);
        certificatePemButton.setText(STRINGS[0]);
        certificateProviderKeyStoreButton.setText(STRINGS[5]);
        certificateKeyStoreButton.setText(STRINGS[1]);
        publicKeyCheckBox.setText(new StringResource(context, PUBLIC_KEY_CHECK_BOX_KEY).toString());
        publicKeyFormatLabel.setText(new StringResource(context, PUBLIC_KEY_FORMAT_KEY).toString());
        publicKeyX509Button.setText(STRINGS[2]);
        publicKeyPemButton.setText(STRINGS[0]);
        publicKeyPuttyButton.setText(STRINGS[4]);
        publicKeySshButton.setText(STRINGS[3]);
    }

    private void layoutComponents() {
        StandardPanel content = (StandardPanel) this.content;
        if (hasCertificate) {
            content.addCheckBox(certificateCheckBox, certificatePathField, certificateBrowseButton);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            panel.add(certificateRawButton);
            panel.add(certificatePemButton);
            panel.add(certificateProviderKeyStoreButton);
            panel.add(certificateKeyStoreButton);
            content.addComponent(certificateFormatLabel, panel);
            new EnablingController(certificateCheckBox, certificatePathField, certificateBrowseButton,
                    certificateRawButton, certificatePemButton, certificateProviderKeyStoreButton,
                    certificateKeyStoreButton);
            certificateCheckBox.setSelected(true);
            ButtonGroup group = new ButtonGroup();
            group.add(certificateRawButton);
            group.add(certificatePemButton);
            group.add(certificateProviderKeyStoreButton);
            group.add(certificateKeyStoreButton);
            certificateRawButton.setSelected(true);
        }
        content.addCheckBox(publicKeyCheckBox, publicKeyPathField, publicKeyBrowseButton);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panel.add(publicKeyX509Button);
        panel.add(publicKeyPemButton);
        panel.add(publicKeyPuttyButton);
        panel.add(publicKeySshButton);
        content.addComponent(publicKeyFormatLabel, panel);
        new EnablingController(publicKeyCheckBox, publicKeyPathField, publicKeyBrowseButton,
                publicKeyX509Button, publicKeyPemButton, publicKeyPuttyButton, publicKeySshButton);
        publicKeyCheckBox.setSelected(!hasCertificate);
        ButtonGroup group = new ButtonGroup();
        group.add(publicKeyX509Button);
        group.add(publicKeyPemButton);
        group.add(publicKeyPuttyButton);
        group.add(publicKeySshButton);
        publicKeyX509Button.setSelected(true);
        content.finish();
    }

    // First step of unmasking an obfuscated string literal.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Second step of unmasking: xor with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
