/*
 * Swing editor for SFTP service settings: an editable host combo listing local addresses, a port
 * spinner bounded to 1 through 65535, and authentication type and key alias combos.
 * setServiceDescriptor copies a descriptor into the fields, and getServiceDescriptor builds a new
 * one from them. isCorrect rejects a blank host with a notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class SftpServicePanel extends ContextPanel implements ServiceEditor {

  private static final int DEFAULT_PORT = 22;

  private final JLabel hostLabel = new MarkedLabel();
  /**
   * Filled by field initialization, which runs after super(context) returns, so getLocalAddresses
   * can already use the context.
   */
  private final JComboBox hostField = new JComboBox(getLocalAddresses());
  private final JLabel portLabel;
  private final PortSpinner portSpinner;
  private final JLabel authTypeLabel;
  private final JComboBox authTypeBox;
  private final JLabel keyAliasLabel;
  private final JComboBox keyAliasBox;
  /**
   * Decoded once at class initialization. Indices 10 to 13 are label resource keys, 8 and 9 the
   * host error message and notification title, and 0 the BorderLayout position. Indices 4 to 7 are
   * layout constraints, 1 the display name, and 2 and 3 the address fallback and always-present
   * entry.
   */
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))};

  public SftpServicePanel(EventContext context, String[] keyAliases) {
    super(context);
    hostField.setEditable(true);
    portLabel = new MarkedLabel();
    portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
    authTypeLabel = new JLabel();
    authTypeBox = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);
    keyAliasLabel = new JLabel();
    keyAliasBox = new JComboBox(keyAliases);
    // An empty alias list leaves nothing to pick, so the box is disabled.
    if (keyAliases.length == 0) {
      keyAliasBox.setEnabled(false);
    }
    // Runs after every field is assigned, since setLabelTexts and initLayout both use the labels
    // and boxes.
    setLabelTexts();
    initLayout();
  }

  public SftpServicePanel(EventContext context, String[] keyAliases, SftpServiceDescriptor descriptor) {
    this(context, keyAliases);
    setServiceDescriptor(descriptor);
  }

  

  //------------------------------------------------------//
  //                     ServiceEditor Implementation
  //------------------------------------------------------//
  public boolean accepts(ServiceDescriptor descriptor) {
    return descriptor instanceof SftpServiceDescriptor;
  }

  /**
   * Reads each combo's current selection and the spinner's int value; on the editable host box the
   * selection may be typed text.
   */
  public ServiceDescriptor getServiceDescriptor() {
    return new SftpServiceDescriptor(hostField.getSelectedItem().toString(),
                                     portSpinner.getIntValue(),
                                     authTypeBox.getSelectedItem().toString(),
                                     keyAliasBox.getSelectedItem().toString());
  }

  public void setServiceDescriptor(ServiceDescriptor descriptor) {
    // The cast relies on the caller checking accepts() first; any other descriptor type throws
    // ClassCastException.
    SftpServiceDescriptor sftpServiceDescriptor = (SftpServiceDescriptor) descriptor;
    hostField.setSelectedItem(sftpServiceDescriptor.getHost());
    portSpinner.setIntValue(sftpServiceDescriptor.getPort());
    authTypeBox.setSelectedItem(sftpServiceDescriptor.getAuthenticationType());
    String privateKeyAlias = sftpServiceDescriptor.getKeyAlias();
    // A blank or missing alias keeps the box's current choice.
    if (StringTools.isValidString(privateKeyAlias)) {
      keyAliasBox.setSelectedItem(privateKeyAlias);
    }
  }

  public void destroy() {}

  public boolean isCorrect() {
    try {
      // Trimming first makes an all-space host fail: "  " trims to length 0. The failure carries
      // the host box and the message at index 8.
      ComponentVerifier.isTrue(hostField.getSelectedItem().toString().trim().length() != 0, hostField, strings[8]);
    } catch (VerificationException e) {
      new Notification(context, strings[9], e.getMessage()).show();
      // Moves focus to the component named by the exception, here the host box, so the user can
      // correct it.
      e.getComponent().requestFocus();
      return false;
    }
    return true;
  }

  public String toString() {
    return strings[1];
  }

  //------------------------------------------------------//
  //                     Private Helpers
  //------------------------------------------------------//

  private void setLabelTexts() {
    hostLabel.setText(new StringResource(context, strings[11]).toString());
    portLabel.setText(new StringResource(context, strings[10]).toString());
    authTypeLabel.setText(new StringResource(context, strings[12]).toString());
    keyAliasLabel.setText(new StringResource(context, strings[13]).toString());
  }

  private void initLayout() {
    setLayout(new BorderLayout());
    add(new JScrollPane(createPanel()), strings[0]);
  }

  private JPanel createPanel() {
    // Empty layout constraints, then column and row constraints from indices 7 and 6; components
    // are added as label and control pairs.
    JPanel panel = new JPanel(new MigLayout("", strings[7], strings[6]));
    panel.add(hostLabel);
    panel.add(hostField, strings[5]);
    panel.add(portLabel);
    panel.add(portSpinner, strings[4]);
    panel.add(authTypeLabel);
    panel.add(authTypeBox, strings[4]);
    panel.add(keyAliasLabel);
    panel.add(keyAliasBox);
    return panel;
  }


  /**
   * A TreeSet drops addresses repeated across interfaces, keeps them sorted, and always includes
   * index 3. Any failure while listing interfaces yields a one-element array holding index 2.
   */
  public String[] getLocalAddresses() {
    try {
      NetworkInterfaceInfo[] interfaces = NetworkInfoProvider.getInstance(context).getNetworkInterfaces();
      Set addressSet = new TreeSet();
      addressSet.add(strings[3]);
      for (int i = 0; i < interfaces.length; i++) {
        addressSet.addAll(Arrays.asList(interfaces[i].getAddresses()));
      }
      return (String[]) addressSet.toArray(new String[addressSet.size()]);
    } catch (Throwable throwable) {
      return new String[] {strings[2]};
    }
  }

  // XOR-decodes a string constant with a five-value rotating key.
  private static String decodeString(char[] s) {
    int n = s.length;
    char[] a = s;
    for (int i = 0; n > i; ++i) {
      switch (i % 5) {
        default:
          a[i] = (char) (a[i] ^ 97);
          break;
        case 0:
          a[i] = (char) (a[i] ^ 117);
          break;
        case 1:
          a[i] = (char) (a[i] ^ 65);
          break;
        case 2:
          a[i] = (char) (a[i] ^ 55);
          break;
        case 3:
          a[i] = (char) (a[i] ^ 112);
      }
      n = n;
    }
    return new String(a).intern();
  }

  private static char[] decodeChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 0x61);
    }
    return c;
  }
}
