/*
 * Builds the settings panel for the email service and converts between its Swing controls and an
 * EmailServiceConfiguration. The constructor creates every control, fills the two key combos from
 * the PGP keystore aliases, and calls initLayout to place the controls, set texts, bind enabling
 * and clamp the spinners. It then calls loadConfiguration to fill in the given values.
 * buildConfiguration reads the controls back into a new configuration, and validateInput checks
 * the required fields first. A change listener on the lower and upper bound spinners goes through
 * updateRanges so the link-expiry range stays consistent while the user edits it.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.KeystoreManager;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class EmailServicePanel
  extends ContextPanel
{
  /**
   * Table of resource keys and layout constraints that the whole class reads by index; the static
   * initializer fills it once when the class loads, before any constructor can run.
   */
  private static final String[] s;
  /**
   * Source of every label, title and message text; it must be assigned before createFileChooser
   * and initTexts, which both read it.
   */
  private final Resources resources;
  private final JCheckBox enabledCheckBox;
  private final JLabel hostLabel;
  private final JTextField hostField;
  private final JLabel portLabel;
  private final PortSpinner portSpinner;
  private final JLabel connectionTypeLabel;
  private final JComboBox connectionTypeCombo;
  private final JLabel usernameLabel;
  private final JTextField usernameField;
  private final JLabel passwordLabel;
  private final JPasswordField passwordField;
  private final JCheckBox encryptionCheckBox;
  private final JComboBox encryptionKeyCombo;
  private final JCheckBox signingCheckBox;
  private final JComboBox signingKeyCombo;
  private final JLabel senderLabel;
  private final JTextField senderField;
  private final JLabel debugFileLabel;
  private final JTextField debugFileField;
  private final JButton browseButton;
  private final JCheckBox adHocCheckBox;
  private final JLabel adHocLabel;
  private final IntegerSpinner lowerBoundSpinner;
  private final JLabel lowerBoundLabel;
  private final IntegerSpinner upperBoundSpinner;
  private final JLabel upperBoundLabel;
  private final IntegerSpinner stepSpinner;
  private final JLabel stepLabel;
  private static final String[] connectionTypes;
  
  public EmailServicePanel(EventContext context, EmailServiceConfiguration config)
    throws Throwable
  {
    super(context);
    int guard = ServiceConfigurationTree.loopGuard;
    // The bundle name is the class name plus a suffix from the table. The resources must exist
    // here because the browse button's file chooser, created a few lines later, already needs a
    // title from them.
    this.resources = new Resources(getClass().getName() + s[31]);this.enabledCheckBox = new JCheckBox();
    this.hostLabel = new MarkedLabel();
    this.hostField = new JTextField(30);
    this.portLabel = new JLabel();
    // Port spinner from 1 to 65535, starting at 25 until loadConfiguration overwrites it.
    this.portSpinner = new PortSpinner(1L, 65535L, 25);
    this.connectionTypeLabel = new JLabel();
    this.connectionTypeCombo = new JComboBox(connectionTypes);
    this.usernameLabel = new JLabel();
    this.usernameField = new JTextField(30);this.passwordLabel = new JLabel();
    this.passwordField = new JPasswordField(30);
    this.encryptionCheckBox = new JCheckBox();
    // The key combos are filled from the keystore now because initLayout checks their sizes;
    // this.context is already set by super(context).
    this.encryptionKeyCombo = createKeyAliasCombo();
    this.signingCheckBox = new JCheckBox();
    this.signingKeyCombo = createSecretAliasCombo();
    this.senderLabel = new MarkedLabel();
    this.senderField = new JTextField(30);
    this.debugFileLabel = new JLabel();
    this.debugFileField = new JTextField(30);
    
    // The browse action receives the debug file field, so it has a target for the chosen file.
    this.browseButton = new JButton(new BrowseAction(createFileChooser(), this.debugFileField));
    this.adHocCheckBox = new JCheckBox();
    this.adHocLabel = new JLabel();
    this.lowerBoundSpinner = new IntegerSpinner(1L, 90L, 1L, 5L);
    this.lowerBoundLabel = new JLabel();
    this.upperBoundSpinner = new IntegerSpinner(1L, 90L, 1L, 90L);
    this.upperBoundLabel = new JLabel();
    
    this.stepSpinner = new IntegerSpinner(1L, 90L, 1L, 5L);
    // initLayout must run before loadConfiguration, because it disables the encryption and signing
    // checkboxes when no alias exists, and the loader also leaves those combos untouched in that
    // case.
    this.stepLabel = new JLabel();initLayout();
    loadConfiguration(config);
    if (guard != 0) {
      AbstractEvent.dispatchDepth += 1;
    }
  }
  
  /**
   * An unticked encryption or signing box saves an empty alias, whatever the combo shows.
   * loadConfiguration reverses this by ticking a box only for a valid alias. The password is
   * copied from the field's char array into a String, and the three link-expiry spinners become a
   * LinkExpiresRange.
   */
  public EmailServiceConfiguration buildConfiguration()
  {
    return new EmailServiceConfiguration(this.hostField.getText(), this.portSpinner.getIntValue(), (String)this.connectionTypeCombo.getSelectedItem(), this.usernameField.getText(), new String(this.passwordField.getPassword()), this.encryptionCheckBox.isSelected() ? (String)this.encryptionKeyCombo.getSelectedItem() : "", this.signingCheckBox.isSelected() ? (String)this.signingKeyCombo.getSelectedItem() : "", this.senderField.getText(), this.debugFileField.getText(), this.adHocCheckBox
      .isSelected(), this.enabledCheckBox.isSelected(), new LinkExpiresRange(this.lowerBoundSpinner
      .getIntValue(), this.upperBoundSpinner.getIntValue(), this.stepSpinner.getIntValue()));
  }
  
  /**
   * The checks run only when the service is enabled, so a disabled service always passes, even
   * with an empty host. When it is enabled, host and then sender must be non-empty. The first
   * failure throws VerificationException, which ends the checks.
   */
  public boolean validateInput()
  {
    try
    {
      if (this.enabledCheckBox.isSelected())
      {
        ComponentVerifier.notEmpty(this.hostField, this.resources.getString(s[33]));
        ComponentVerifier.notEmpty(this.senderField, this.resources.getString(s[34]));
      }
      return true;
    }
    catch (VerificationException e)
    {
      // Message type 0 is JOptionPane.ERROR_MESSAGE. After the dialog, focus moves to the
      // component that failed, so the user lands on the field to fix.
      JOptionPane.showMessageDialog(this, e.getMessage(), this.resources.getString(s[35]), 0);
      e.getComponent().requestFocus();
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    // initTexts sets the accessible name, so this normally returns the localized panel title. It
    // falls back to the default Object text when that name is null or empty.
    String name = getAccessibleContext().getAccessibleName();
    return (name != null) && (name.length() > 0) ? name : super.toString();
  }
  
  /**
   * Lists the public aliases first and then the secret aliases. A LinkedList keeps duplicates, so
   * an alias present in both groups appears twice. Each call loads the keystore through
   * KeystoreManager.load, and any failure passes up through the constructor.
   */
  private JComboBox createKeyAliasCombo()
    throws Throwable
  {
    KeystoreManager manager = KeystoreManager.load(this.context);
    List list = new LinkedList();
    list.addAll(Arrays.asList(manager.getPgpKeystore().getPublicAliases()));
    list.addAll(Arrays.asList(manager.getPgpKeystore().getSecretAliases()));
    return new JComboBox(list.toArray());
  }
  
  /**
   * The signing combo offers secret aliases only.
   */
  private JComboBox createSecretAliasCombo()
    throws Throwable
  {
    KeystoreManager manager = KeystoreManager.load(this.context);
    return new JComboBox(manager.getPgpKeystore().getSecretAliases());
  }
  
  private JFileChooser createFileChooser()
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(this.resources.getString(s[32]));
    // Selection mode 0 is JFileChooser.FILES_ONLY, so a directory cannot be chosen as the debug
    // file.
    chooser.setFileSelectionMode(0);
    return chooser;
  }
  
  /**
   * setLabelFor links each label to its control, so label mnemonics and assistive tools point at
   * the right field. The three checkboxes carry their own text and need no label.
   */
  private void initTexts()
  {
    getAccessibleContext().setAccessibleName(this.resources.getString(s[25]));
    this.enabledCheckBox.setText(this.resources.getString(s[29]));
    this.hostLabel.setText(this.resources.getString(s[28]));
    this.portLabel.setText(this.resources.getString(s[17]));
    this.connectionTypeLabel.setText(this.resources.getString(s[23]));
    this.usernameLabel.setText(this.resources.getString(s[24]));
    this.passwordLabel.setText(this.resources.getString(s[20]));
    this.encryptionCheckBox.setText(this.resources.getString(s[16]));
    this.signingCheckBox.setText(this.resources.getString(s[14]));
    this.senderLabel.setText(this.resources.getString(s[18]));
    this.debugFileLabel.setText(this.resources.getString(s[22]));
    this.browseButton.setText(this.resources.getString(s[27]));
    this.browseButton.setMnemonic(this.resources.getChar(s[21]));
    this.adHocCheckBox.setText(this.resources.getString(s[26]));
    this.adHocLabel.setText(this.resources.getString(s[13]));
    this.lowerBoundLabel.setText(this.resources.getString(s[19]));
    this.upperBoundLabel.setText(this.resources.getString(s[15]));
    this.stepLabel.setText(this.resources.getString(s[30]));
    
    this.hostLabel.setLabelFor(this.hostField);
    this.portLabel.setLabelFor(this.portSpinner);
    this.connectionTypeLabel.setLabelFor(this.connectionTypeCombo);
    this.usernameLabel.setLabelFor(this.usernameField);
    this.passwordLabel.setLabelFor(this.passwordField);
    this.senderLabel.setLabelFor(this.senderField);
    this.debugFileLabel.setLabelFor(this.debugFileField);
    this.lowerBoundLabel.setLabelFor(this.lowerBoundSpinner);
    this.upperBoundLabel.setLabelFor(this.upperBoundSpinner);
    this.stepLabel.setLabelFor(this.stepSpinner);
  }
  
  private void initLayout()
  {
    // With no alias available, the checkbox is disabled so no encryption or signing can be
    // requested. Otherwise getSelectedItem on the empty combo would give buildConfiguration a null
    // alias.
    if (this.encryptionKeyCombo.getModel().getSize() == 0) {
      this.encryptionCheckBox.setEnabled(false);
    }
    if (this.signingKeyCombo.getModel().getSize() == 0) {
      this.signingCheckBox.setEnabled(false);
    }
    setLayout(new MigLayout(s[5], s[36]));
    add(this.enabledCheckBox);
    add(createConnectionPanel());
    add(createTransferPanel());
    // Texts are set after the subpanels exist, because createConnectionPanel and
    // createTransferPanel only add the controls. updateSpinnerRanges then applies the first clamp
    // to the starting values, for example a lower bound of 5 and an upper bound of 90 give a step
    // maximum of 85.
    initTexts();
    updateSpinnerRanges();
  }
  
  private JPanel createConnectionPanel()
  {
    JPanel connectionPanel = new JPanel(new MigLayout(s[5], s[6]));
    connectionPanel.setBorder(BorderFactory.createTitledBorder(this.resources.getString(s[4])));
    
    connectionPanel.add(this.hostLabel);
    connectionPanel.add(this.hostField);
    connectionPanel.add(this.portLabel);
    connectionPanel.add(this.portSpinner);
    connectionPanel.add(this.connectionTypeLabel);
    connectionPanel.add(this.connectionTypeCombo);
    connectionPanel.add(this.usernameLabel);
    connectionPanel.add(this.usernameField, s[0]);
    connectionPanel.add(this.passwordLabel);
    connectionPanel.add(this.passwordField, s[3]);
    connectionPanel.add(this.senderLabel);
    connectionPanel.add(this.senderField, s[3]);
    connectionPanel.add(this.encryptionCheckBox, s[1]);
    connectionPanel.add(this.encryptionKeyCombo);
    connectionPanel.add(this.signingCheckBox, s[1]);
    connectionPanel.add(this.signingKeyCombo);
    connectionPanel.add(this.debugFileLabel);
    connectionPanel.add(this.debugFileField, s[2]);
    connectionPanel.add(this.browseButton);
    
    // Each key combo follows its checkbox. The master enable checkbox governs every connection
    // control, including the two key checkboxes.
    Enabler.bind(this.encryptionCheckBox, this.encryptionKeyCombo);
    Enabler.bind(this.signingCheckBox, this.signingKeyCombo);
    Enabler.bind(this.enabledCheckBox, this.hostField, this.portSpinner, this.connectionTypeCombo, this.usernameField, this.passwordField, this.encryptionCheckBox, this.signingCheckBox, this.senderField, this.debugFileField, this.browseButton);
    return connectionPanel;
  }
  
  private JPanel createTransferPanel()
  {
    JPanel transferPanel = new JPanel(new MigLayout(s[5], s[12]));
    transferPanel.setBorder(BorderFactory.createTitledBorder(this.resources.getString(s[7])));
    transferPanel.add(this.adHocCheckBox, s[9]);
    transferPanel.add(this.adHocLabel, s[11]);
    transferPanel.add(this.lowerBoundSpinner, s[8]);
    transferPanel.add(this.lowerBoundLabel);
    transferPanel.add(this.upperBoundSpinner, s[10]);
    transferPanel.add(this.upperBoundLabel);
    transferPanel.add(this.stepSpinner, s[10]);
    transferPanel.add(this.stepLabel);
    // The ad-hoc checkbox governs the range controls, and the master checkbox in turn governs the
    // ad-hoc checkbox.
    Enabler.bind(this.adHocCheckBox, this.adHocLabel, this.lowerBoundSpinner, this.upperBoundSpinner, this.stepSpinner);
    Enabler.bind(this.enabledCheckBox, this.adHocCheckBox);
    // Only the two bound spinners are listened to. The step spinner's maximum depends on them
    // alone, and a change of the step itself needs no re-clamp.
    EmailServiceChangeListener listener = new EmailServiceChangeListener(this);
    this.lowerBoundSpinner.addChangeListener(listener);
    this.upperBoundSpinner.addChangeListener(listener);
    return transferPanel;
  }
  
  // Keeps the lower bound within the upper bound and the step within the resulting range.
  private void updateSpinnerRanges()
  {
    int lowerBound = this.lowerBoundSpinner.getIntValue();
    int upperBound = this.upperBoundSpinner.getIntValue();
    int step = this.stepSpinner.getIntValue();
    // The lower spinner's maximum follows the upper value, so the user cannot raise it past the
    // upper bound. A value that already exceeds it is pulled down just below.
    this.lowerBoundSpinner.setMaxValue(upperBound);
    if (lowerBound > upperBound)
    {
      this.lowerBoundSpinner.setIntValue(upperBound);
      lowerBound = upperBound;
    }
    // For example, lower 5 and upper 90 give a step maximum of 85. Lower 50 and upper 20 first
    // clamp the lower bound to 20, and because the bounds are then equal the maximum becomes 1
    // instead of 0.
    int stepMax = upperBound != lowerBound ? upperBound - lowerBound : 1;
    this.stepSpinner.setMaxValue(stepMax);
    if (step > stepMax) {
      this.stepSpinner.setIntValue(stepMax);
    }
  }
  
  /**
   * The alias combos are touched only when they hold entries. A box is ticked only when
   * StringTools.isValidString accepts the stored alias, which matches the empty alias that
   * buildConfiguration writes for an unticked box.
   */
  private void loadConfiguration(EmailServiceConfiguration config)
  {
    this.enabledCheckBox.setSelected(config.isEnabled());
    this.hostField.setText(config.getHost());
    this.portSpinner.setIntValue(config.getPort());
    this.connectionTypeCombo.setSelectedItem(config.getConnectionType());
    this.usernameField.setText(config.getUsername());
    this.passwordField.setText(config.getPassword());
    String encKeyAlias = config.getEncryptionKeyAlias();
    if (this.encryptionKeyCombo.getModel().getSize() != 0)
    {
      this.encryptionKeyCombo.setSelectedItem(encKeyAlias);
      if (StringTools.isValidString(encKeyAlias)) {
        this.encryptionCheckBox.setSelected(true);
      }
    }
    String sigKeyAlias = config.getSigningKeyAlias();
    if (this.signingKeyCombo.getModel().getSize() != 0)
    {
      this.signingKeyCombo.setSelectedItem(sigKeyAlias);
      if (StringTools.isValidString(sigKeyAlias)) {
        this.signingCheckBox.setSelected(true);
      }
    }
    this.senderField.setText(config.getSender());
    this.debugFileField.setText(config.getDebugFile());
    this.adHocCheckBox.setSelected(config.isEnableAdHocTransfer());
    // A null range leaves the spinners at their starting values.
    LinkExpiresRange range = config.getLinkExpiresRange();
    if (range != null)
    {
      this.lowerBoundSpinner.setIntValue(range.getLowerBound());
      this.upperBoundSpinner.setIntValue(range.getUpperBound());
      this.stepSpinner.setIntValue(range.getStep());
    }
  }
  
  /**
   * Static, package-level way into the private updateSpinnerRanges for code that holds a panel
   * reference, such as a change listener.
   */
  static void updateRanges(EmailServicePanel panel)
  {
    panel.updateSpinnerRanges();
  }
  
  // XOR-decodes an obfuscated string literal in place.
  private static String decodeString(char[] enc)
  {
    // The key repeats every five characters according to i % 5, so position 7 uses the key for
    // position 2. The array is changed in place and the interned String of it is returned.
    int i = 0;
    for (int n = enc.length; i < n; i++)
    {
      char c = enc[i];
      int k;
      switch (i % 5)
      {
      case 0: 
        k = 75;
        break;
      case 1: 
        k = 121;
        break;
      case 2: 
        k = 121;
        break;
      case 3: 
        k = 2;
        break;
      default: 
        k = 55;
      }
      enc[i] = ((char)(c ^ k));
    }
    return new String(enc).intern();
  }
  
  /**
   * A one-character input is XORed with 0x37 here and then again with the key for position 0 in
   * decodeString. Longer inputs pass through unchanged.
   */
  private static char[] scrambleString(String src)
  {
    char[] characters = src.toCharArray();
    if (characters.length == 1) {
      characters[0] = ((char)(characters[0] ^ 0x37));
    }
    return characters;
  }
  
  /**
   * Builds the 37 entries of s (indices 0 to 36) and the three connection types that fill the
   * connection type combo.
   */
  static
  {
    s = new String[] {
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")) };
    connectionTypes = new String[] {
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")) };
  }
}
