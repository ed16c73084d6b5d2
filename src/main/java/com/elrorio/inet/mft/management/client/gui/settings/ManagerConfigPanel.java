/*
 * Builds the settings panel for the manager connection: host, port, password with confirmation,
 * timeout and debug flag. The host combo is editable and is filled from the local network
 * addresses when the panel is built. The constructor creates the controls, then initTexts and
 * initLayout set them up. loadConfiguration fills them from a ManagerConfiguration, isCorrect
 * validates them, and buildConfiguration turns them into a new configuration. The timeout is shown
 * in minutes but stored in milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.NetworkInfoProvider;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

class ManagerConfigPanel
  extends ContextPanel
  implements Verifiable
{
  /**
   * Resource keys and layout constraints read by index throughout the class; they are filled once
   * in the static initializer.
   */
  private static final String[] strings;
  private final JLabel hostLabel;
  private final JComboBox hostCombo;
  private final JLabel portLabel;
  private final PortSpinner portSpinner;
  private final JLabel passwordLabel;
  private final JPasswordField passwordField;
  private final JLabel confirmPasswordLabel;
  private final JPasswordField confirmPasswordField;
  private final JLabel timeoutLabel;
  private final IntegerSpinner timeoutSpinner;
  private final JCheckBox secondaryCheckBox;
  private final JCheckBox debugCheckBox;
  
  public ManagerConfigPanel(EventContext context)
  {
    super(context);
    this.hostLabel = new MarkedLabel();
    
    // Filled before any other setup and made editable, so the user can type a host that is not
    // among the detected addresses.
    this.hostCombo = new JComboBox(getLocalAddresses());
    this.hostCombo.setEditable(true);
    this.portLabel = new JLabel();
    this.portSpinner = new PortSpinner(1, 65535);
    this.passwordLabel = new MarkedLabel();
    this.passwordField = new JPasswordField();
    this.confirmPasswordLabel = new MarkedLabel();
    this.confirmPasswordField = new JPasswordField();
    this.timeoutLabel = new JLabel();
    // Timeout in minutes; buildConfiguration and loadConfiguration convert it to and from
    // milliseconds.
    this.timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
    this.secondaryCheckBox = new JCheckBox();
    this.debugCheckBox = new JCheckBox();
    initTexts();
    initLayout();
  }
  
  public ManagerConfiguration buildConfiguration()
  {
    // Only the first password is stored; the confirmation serves only for isCorrect. The timeout
    // is multiplied by 60000, so 2 minutes become 120000 ms.
    return new ManagerConfiguration(this.hostCombo.getSelectedItem().toString(), this.portSpinner.getIntValue(), new String(this.passwordField.getPassword()), this.timeoutSpinner
      .getIntValue() * 60000L, this.debugCheckBox.isSelected());
  }
  
  public void loadConfiguration(ManagerConfiguration config)
  {
    // A null configuration keeps the controls at their defaults.
    if (config == null) {
      return;
    }
    this.hostCombo.setSelectedItem(config.getHost());
    this.portSpinner.setIntValue(config.getPort());
    this.passwordField.setText(config.getPassword());
    // The confirmation is filled with the same password, so a loaded configuration passes the
    // match check in isCorrect unchanged.
    this.confirmPasswordField.setText(config.getPassword());
    // Integer division truncates: 90000 ms load as 1 minute.
    this.timeoutSpinner.setIntValue((int)(config.getConnectionTimeout() / 60000L));
    this.debugCheckBox.setSelected(config.getDebug());
  }
  
  /**
   * The checks run in order and stop at the first failure: the host must be non-blank after
   * trimming, the password non-empty, and the password equal to the confirmation. The arrays are
   * compared as char arrays without building Strings. On failure a Notification shows the message,
   * focus moves to the failing component, and the method returns false.
   */
  public boolean isCorrect()
  {
    try
    {
      ComponentVerifier.isTrue(this.hostCombo.getSelectedItem().toString().trim().length() > 0, this.hostCombo, strings[10]);
      ComponentVerifier.notEmpty(this.passwordField, strings[11]);
      ComponentVerifier.isTrue(Arrays.equals(this.passwordField.getPassword(), this.confirmPasswordField
        .getPassword()), this.passwordField, strings[11]);
      return true;
    }
    catch (VerificationException e)
    {
      new Notification(this.context, strings[9], e.getMessage()).show();
      e.getComponent().requestFocus();
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    // The display name comes from a StringResource through the event context and is resolved again
    // on each call.
    return new StringResource(this.context, strings[12]).toString();
  }
  
  private void initTexts()
  {
    this.hostLabel.setText(new StringResource(this.context, strings[4]).toString());
    
    this.portLabel.setText(new StringResource(this.context, strings[5]).toString());
    
    this.passwordLabel.setText(new StringResource(this.context, strings[1]).toString());
    
    this.confirmPasswordLabel.setText(new StringResource(this.context, strings[0]).toString());
    
    this.timeoutLabel.setText(new StringResource(this.context, strings[3]).toString());
    
    this.secondaryCheckBox.setText(new StringResource(this.context, strings[6]).toString());
    
    this.debugCheckBox.setText(new StringResource(this.context, strings[2]).toString());
  }
  
  private void initLayout()
  {
    // Empty layout constraints, with the column and row constraints taken from the table.
    setLayout(new MigLayout("", strings[16], strings[17]));
    add(this.hostLabel);
    add(this.hostCombo, strings[13]);
    add(this.portLabel);
    add(this.portSpinner, strings[15]);
    add(this.passwordLabel);
    add(this.passwordField, strings[13]);
    add(this.confirmPasswordLabel);
    add(this.confirmPasswordField, strings[13]);
    add(this.timeoutLabel);
    add(this.timeoutSpinner, strings[15]);
    
    add(this.debugCheckBox, strings[14]);
  }
  
  /**
   * Called from the constructor, so it may only use context, which super has set. A TreeSet sorts
   * the addresses and drops duplicates, and one fixed entry is always added. Any Throwable during
   * the lookup instead gives a single-entry fallback array.
   */
  public String[] getLocalAddresses()
  {
    int guard = ServiceConfigurationTree.loopGuard;
    try
    {
      NetworkInterfaceInfo[] networkInterfaces = NetworkInfoProvider.getInstance(this.context).getNetworkInterfaces();
      Set addresses = new TreeSet();
      addresses.add(strings[7]);
      for (int i = 0; i < networkInterfaces.length; i++)
      {
        addresses.addAll(Arrays.asList(networkInterfaces[i].getAddresses()));
        if (guard != 0) {
          break;
        }
      }
      return (String[])(String[])addresses.toArray(new String[addresses.size()]);
    }
    catch (Throwable th) {}
    return new String[] { strings[8] };
  }
  
  // XOR-decodes an obfuscated string literal in place.
  private static String decodeString(char[] enc)
  {
    // The key repeats every five characters according to i % 5. The array is changed in place, and
    // the result is interned.
    int i = 0;
    for (int n = enc.length; i < n; i++)
    {
      char c = enc[i];
      int k;
      switch (i % 5)
      {
      case 0: 
        k = 23;
        break;
      case 1: 
        k = 57;
        break;
      case 2: 
        k = 106;
        break;
      case 3: 
        k = 46;
        break;
      default: 
        k = 103;
      }
      enc[i] = ((char)(c ^ k));
    }
    return new String(enc).intern();
  }
  
  /**
   * A one-character input is XORed with 0x67 here and then again in decodeString; longer inputs
   * pass through unchanged.
   */
  private static char[] scrambleString(String src)
  {
    char[] characters = src.toCharArray();
    if (characters.length == 1) {
      characters[0] = ((char)(characters[0] ^ 0x67));
    }
    return characters;
  }
  
  /**
   * Fills the 18 entries that the panel reads by index.
   */
  static
  {
    strings = new String[] {
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")),
      decodeString(scrambleString("")), decodeString(scrambleString("")), decodeString(scrambleString("")) };
  }
}
