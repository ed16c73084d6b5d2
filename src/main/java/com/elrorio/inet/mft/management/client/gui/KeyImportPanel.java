/*
 * Collects a name, a key or certificate file path, an alias and a password, and turns the file
 * into candidate importers. getCertificateImporters and getPublicKeyImporters each wrap the same
 * path in several format readers and return them all. The alias and password reach only the two
 * JCE readers. isCorrect requires a name and a file, and on failure shows a notification and
 * focuses the field at fault. The constructor sets label texts and then the layout, both using the
 * inherited header and content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeyImportPanel extends AccountPanel {

    /**
     * Public resource keys for the header's title and message, applied in setLabelTexts.
     */
    public static final String infoTitleKey = xorDecode(toXorChars(""));
    public static final String infoMessageKey = xorDecode(toXorChars(""));

    /**
     * Resource keys resolved to display text through StringResource with this panel's context.
     * Each is computed once at class load by xorDecode.
     */
    private static final String nameLabelKey = xorDecode(toXorChars(""));
    private static final String fileLabelKey = xorDecode(toXorChars(""));
    private static final String aliasLabelKey = xorDecode(toXorChars(""));
    private static final String passwordLabelKey = xorDecode(toXorChars(""));
    private static final String browseButtonKey = xorDecode(toXorChars(""));
    private static final String errorTitleKey = xorDecode(toXorChars(""));
    private static final String nameMessageKey = xorDecode(toXorChars(""));
    private static final String fileMessageKey = xorDecode(toXorChars(""));
    private static final String chooserTitleKey = xorDecode(toXorChars(""));
    private static final String filterDescriptionKey = xorDecode(toXorChars(""));

    /**
     * Extensions accepted by the chooser's SimpleFileFilter.
     */
    private static final String[] fileExtensions = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    /**
     * Keystore parameters for the JCE readers. The first reader gets index 2 alone, the second
     * gets indexes 1 and 0.
     */
    private static final String[] certificateParams = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")) };

    /**
     * Column count given to every text field, setting their preferred width.
     */
    private static final int columnWidth = 20;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(columnWidth);

    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField fileField = new JTextField(columnWidth);
    /**
     * This field initializer runs after the superclass constructor and before the constructor
     * body. So context is already set when the label text and chooser are built. The action
     * receives both the chooser and fileField.
     */
    private final JButton browseButton = new JButton(new BrowseAction(new StringResource(context, browseButtonKey).toString(),
            (char) 0, createFileChooser(), fileField));

    /**
     * Alias and password use plain JLabel, unlike name and file, and isCorrect does not require
     * them.
     */
    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(columnWidth);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(columnWidth);

    public KeyImportPanel(EventContext context) {
        super(context, new StandardPanel());
        setLabelTexts();
        buildLayout();
    }

    public String getName() {
        return nameField.getText();
    }

    /**
     * Re-reads fileField and aliasField on each call. Each JCE reader gets its own password array
     * from a separate getPassword call. Readers are returned as JCE, JCE, raw, PEM.
     */
    public CertificateImporter[] getCertificateImporters() {
        File file = new File(fileField.getText());

        JCECertificateFile f1 = new JCECertificateFile(certificateParams[2], file, aliasField.getText());
        f1.setPassword(passwordField.getPassword());

        JCECertificateFile f2 = new JCECertificateFile(certificateParams[1], certificateParams[0], file, aliasField.getText());
        f2.setPassword(passwordField.getPassword());
        RawCertificateFile f3 = new RawCertificateFile(file);

        PEMCertificateFile f4 = new PEMCertificateFile(file);

        return new CertificateImporter[] { f1, f2, f3, f4 };
    }

    /**
     * Wraps the same path in five readers, returned as X.509, PEM, PuTTY, SSH and PGP.
     */
    public PublicKeyImporter[] getPublicKeyImporters() {
        File file = new File(fileField.getText());

        return new PublicKeyImporter[] { new X509PublicKeyFile(file), new PEMPublicKeyFile(file), new PuttyPublicKeyFile(file),
                new SshPublicKeyFile(file), new PgpPublicKeyFile(file, "", null) };
    }

    public String getFilePath() {
        return fileField.getText();
    }

    public String getAlias() {
        return aliasField.getText();
    }

    /**
     * JPasswordField.getPassword returns a fresh array on each call, so the caller owns it.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * The name is checked before the file. If the name check throws, the file check never runs,
     * and only one notification is shown. The exception supplies both the message and the
     * component that gets focus.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameMessageKey);
            ComponentVerifier.notEmpty(fileField, fileMessageKey);
            return true;
        } catch (VerificationException source) {
            Notification notification = new Notification(context, errorTitleKey, source.getMessage());
            notification.show();
            source.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Called once per panel, from the browseButton field initializer.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescriptionKey).toString(), fileExtensions));
        return fileChooser;
    }

    /**
     * Sets the four row labels and the header's title and message from resource keys.
     */
    private void setLabelTexts() {
        nameLabel.setText(new StringResource(context, nameLabelKey).toString());
        fileLabel.setText(new StringResource(context, fileLabelKey).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());

        header.setText(new StringResource(context, infoTitleKey).toString(), new StringResource(context, infoMessageKey).toString());
    }

    /**
     * Adds one row per label and field, with the browse button beside the file field, and calls
     * finish after the last row.
     */
    private void buildLayout() {
        StandardPanel panel = (StandardPanel) content;
        panel.addTextField(nameLabel, nameField);
        panel.addTextField(fileLabel, fileField, browseButton);
        panel.addTextField(aliasLabel, aliasField);
        panel.addTextField(passwordLabel, passwordField);
        panel.finish();
    }

    /**
     * Flips the single char of a one-character string with a fixed value, and leaves other lengths
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 39;
        }
        return cs;
    }

    /**
     * XORs each char with one of five fixed values chosen by position modulo 5, then interns the
     * result.
     */
    private static String xorDecode(char[] cs) {
        for (int i1 = 0, cs1Length = cs.length; i1 < cs1Length; i1++)
            cs[i1] ^= (char) (i1 % 5 == 0 ? 83 : i1 % 5 == 1 ? 57 : i1 % 5 == 2 ? 89 : i1 % 5 == 3 ? 67 : 39);
        return new String(cs).intern();
    }
}
