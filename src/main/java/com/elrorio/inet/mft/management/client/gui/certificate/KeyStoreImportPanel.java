/*
 * Collects what is needed to import a key pair and its certificate chain under an alias. The user
 * enters the key pair file, its store password, inner alias and key password, plus a certificate
 * file with its own password and alias. Browse buttons feed the file fields through choosers
 * filtered by extension. Once isCorrect confirms that the alias and both file paths are filled,
 * getKeyPairImporters and getCertificateChainImporters turn the current field values into fresh
 * arrays of importers. Each array holds one importer per file format, and all of them read the
 * same chosen file.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.PKCS12KeyPairFile;
import com.elrorio.inet.mft.management.client.gui.PemKeyPairFile;
import com.elrorio.inet.mft.management.client.gui.AccountPanel;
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
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

final class KeyStoreImportPanel extends AccountPanel {

  /**
   * This key and tabMessageKey are used in initLabels as the header title and message.
   */
  public static final String tabTitleKey = xorDecode(toXorChars(""));
  public static final String tabMessageKey = xorDecode(toXorChars(""));
  private static final String aliasLabelKey = xorDecode(toXorChars(""));
  private static final String fileLabelKey = xorDecode(toXorChars(""));
  private static final String browseLabelKey = xorDecode(toXorChars(""));
  private static final String passwordLabelKey = xorDecode(toXorChars(""));
  private static final String keyAliasLabelKey = xorDecode(toXorChars(""));
  private static final String keyPasswordLabelKey = xorDecode(toXorChars(""));
  private static final String certFileLabelKey = xorDecode(toXorChars(""));
  private static final String certBrowseLabelKey = xorDecode(toXorChars(""));
  private static final String certPasswordLabelKey = xorDecode(toXorChars(""));
  private static final String certAliasLabelKey = xorDecode(toXorChars(""));
  private static final String notificationTitleKey = xorDecode(toXorChars(""));
  private static final String aliasRequiredKey = xorDecode(toXorChars(""));
  private static final String fileRequiredKey = xorDecode(toXorChars(""));
  private static final String certFileRequiredKey = xorDecode(toXorChars(""));
  private static final String keyBrowseTitleKey = xorDecode(toXorChars(""));
  /**
   * Extensions accepted by the filter of the key pair file chooser.
   */
  private static final String[] keyFileExtensions = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
  private static final String keyFilterDescKey = xorDecode(toXorChars(""));
  private static final String certBrowseTitleKey = xorDecode(toXorChars(""));
  /**
   * Extensions accepted by the filter of the certificate file chooser.
   */
  private static final String[] certFileExtensions = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
  private static final String certFilterDescKey = xorDecode(toXorChars(""));
  private static final int FIELD_WIDTH = 20;
  /**
   * MarkedLabel is used for the three fields that isCorrect requires: the alias, the key pair file
   * and the certificate file. The other fields use plain JLabel.
   */
  private final JLabel aliasLabel = new MarkedLabel();
  private final JTextField aliasField = new JTextField(20);
  private final JLabel fileLabel = new MarkedLabel();
  private final JTextField fileField = new JTextField(20);
  /**
   * Built during instance initialization, after the superclass constructor, so the chooser can
   * already read context. The BrowseAction is given fileField as its target.
   */
  private final JButton fileBrowseButton = new JButton(new BrowseAction(new StringResource(context, browseLabelKey).toString(), '\0', createKeyPairFileChooser(), fileField));
  private final JLabel passwordLabel = new JLabel();
  private final JPasswordField passwordField = new JPasswordField(20);
  private final JLabel keyAliasLabel = new JLabel();
  private final JTextField keyAliasField = new JTextField(20);
  private final JLabel keyPasswordLabel = new JLabel();
  private final JPasswordField keyPasswordField = new JPasswordField(20);
  private final JLabel certFileLabel = new MarkedLabel();
  private final JTextField certFileField = new JTextField(20);
  /**
   * Same wiring for the certificate file, with its own chooser and certFileField as the target.
   */
  private final JButton certBrowseButton = new JButton(new BrowseAction(new StringResource(context, certBrowseLabelKey).toString(), '\0', createCertificateFileChooser(), certFileField));
  private final JLabel certPasswordLabel = new JLabel();
  private final JPasswordField certPasswordField = new JPasswordField(20);
  private final JLabel certAliasLabel = new JLabel();
  private final JTextField certAliasField = new JTextField(20);
  /**
   * Store parameters for the JCE importers. Index 2 alone feeds the single-parameter constructors,
   * while indexes 0 and 1 together feed the two-parameter constructors.
   */
  private static final String[] jceParams = new String[] { xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")) };

  public KeyStoreImportPanel(EventContext context) {
    super(context, new StandardPanel());
    // Labels get their text before layoutFields places them on the StandardPanel.
    initLabels();
    layoutFields();
  }

  public String getAlias() {
    return aliasField.getText();
  }

  /**
   * Reads the fields anew on each call and returns five candidates in a fixed order: two JCE
   * variants, then PKCS#8, PEM and PKCS#12. The PKCS#8 importer receives neither password.
   */
  public KeyPairImporter[] getKeyPairImporters() {
    File keyPairFile = new File(fileField.getText());
    // getPassword returns a copy, and this one array is handed to both JCE importers, the PEM
    // importer and the PKCS#12 importer. The two JCE importers also share the keyPassword array.
    char[] password = passwordField.getPassword();
    char[] keyPassword = keyPasswordField.getPassword();

    JCEKeyPairFile jceKeyPairFile = new JCEKeyPairFile(jceParams[2], keyPairFile, keyAliasField.getText());
    jceKeyPairFile.setPassword(password);
    jceKeyPairFile.setKeyPassword(keyPassword);
    JCEKeyPairFile namedJceKeyPairFile = new JCEKeyPairFile(jceParams[0], jceParams[1], keyPairFile, keyAliasField.getText());
    namedJceKeyPairFile.setPassword(password);
    namedJceKeyPairFile.setKeyPassword(keyPassword);
    PKCS8KeyPairFile pkcs8KeyPairFile = new PKCS8KeyPairFile(keyPairFile);
    PemKeyPairFile pemKeyPairFile = new PemKeyPairFile(keyPairFile, password);
    // A new BouncyCastleProvider is created on every call and passed straight to the PKCS#12
    // importer.
    PKCS12KeyPairFile pkcs12KeyPairFile = new PKCS12KeyPairFile(new BouncyCastleProvider(), keyPairFile, password);
    return new KeyPairImporter[] {
      jceKeyPairFile, namedJceKeyPairFile, pkcs8KeyPairFile, pemKeyPairFile,
      pkcs12KeyPairFile
    };
  }

  /**
   * Returns four candidates for the certificate file. The first two are JCE variants built from
   * jceParams the same way as for key pairs, followed by PKCS#7 and PEM importers, which take
   * neither a password nor an alias.
   */
  public CertificateChainImporter[] getCertificateChainImporters() {
    File certificateFile = new File(certFileField.getText());
    JCECertificateChainFile jceFile = new JCECertificateChainFile(jceParams[2], certificateFile, certAliasField.getText());
    // getPassword is called once per importer, so each JCE importer holds its own copy of the
    // password.
    jceFile.setPassword(certPasswordField.getPassword());
    JCECertificateChainFile namedJceFile = new JCECertificateChainFile(jceParams[0], jceParams[1], certificateFile, certAliasField.getText());
    namedJceFile.setPassword(certPasswordField.getPassword());
    PKCS7CertifcateChainFile pkcs7File = new PKCS7CertifcateChainFile(certificateFile);
    PEMCertificateChainFile pemFile = new PEMCertificateChainFile(certificateFile);
    return new CertificateChainImporter[] { jceFile, namedJceFile, pkcs7File, pemFile };
  }

  /**
   * Checks run in field order and stop at the first VerificationException. Its message is shown in
   * a notification, focus moves to the failing component, and false is returned. If all three
   * fields pass, the result is true.
   */
  public boolean isCorrect() {
    try {
      ComponentVerifier.notEmpty(aliasField, aliasRequiredKey);
      ComponentVerifier.notEmpty(fileField, fileRequiredKey);
      ComponentVerifier.notEmpty(certFileField, certFileRequiredKey);
    } catch (VerificationException e) {
      new Notification(context, notificationTitleKey, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
    return true;
  }

  /**
   * Called from a field initializer, so it may rely only on state that is set before this class's
   * fields, such as context.
   */
  private JFileChooser createKeyPairFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(new StringResource(context, keyBrowseTitleKey).toString());
    fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, keyFilterDescKey).toString(), keyFileExtensions));
    return fileChooser;
  }

  private JFileChooser createCertificateFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(new StringResource(context, certBrowseTitleKey).toString());
    fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, certFilterDescKey).toString(), certFileExtensions));
    return fileChooser;
  }

  private void initLabels() {
    aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());
    fileLabel.setText(new StringResource(context, fileLabelKey).toString());
    passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
    keyAliasLabel.setText(new StringResource(context, keyAliasLabelKey).toString());
    keyPasswordLabel.setText(new StringResource(context, keyPasswordLabelKey).toString());
    certFileLabel.setText(new StringResource(context, certFileLabelKey).toString());
    certPasswordLabel.setText(new StringResource(context, certPasswordLabelKey).toString());
    certAliasLabel.setText(new StringResource(context, certAliasLabelKey).toString());
    // The header takes the two public tab keys as its title and message.
    header.setText(new StringResource(context, tabTitleKey).toString(), new StringResource(context, tabMessageKey).toString());
  }

  private void layoutFields() {
    // The cast expects content to be a StandardPanel, like the one passed to super in the
    // constructor.
    StandardPanel panel = (StandardPanel) content;
    panel.addTextField(aliasLabel, aliasField);
    // Rows appear in call order, and the two file rows carry their browse buttons.
    panel.addTextField(fileLabel, fileField, fileBrowseButton);
    panel.addTextField(passwordLabel, passwordField);
    panel.addTextField(keyAliasLabel, keyAliasField);
    panel.addTextField(keyPasswordLabel, keyPasswordField);
    panel.addTextField(certFileLabel, certFileField, certBrowseButton);
    panel.addTextField(certPasswordLabel, certPasswordField);
    panel.addTextField(certAliasLabel, certAliasField);
    // finish is called once every row has been added.
    panel.finish();
  }

  // Prepares an encoded constant; a single character gets an extra XOR.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7B;
    }
    return chars;
  }

  // Decodes a string constant with a repeating five-value XOR key.
  private static String xorDecode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      switch (i % 5) {
          case 0: chars[i] ^= 0x7B; break;
          case 1: chars[i] ^= 0x1A; break;
          case 2: chars[i] ^= 0x35; break;
          case 3: chars[i] ^= 0x1E; break;
        default: chars[i] ^= 0x7B;
      }
    }
    return new String(chars).intern();
  }
}
