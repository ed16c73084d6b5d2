/*
 * Form for editing the SFTP server configuration: connection timeout, socket buffer sizes,
 * software version, banners and allowed algorithms. The constructor picks the SftpConfiguration
 * from the given descriptors, or from the defaults loaded by DescriptorFactory. It then builds the
 * components, sets their texts, lays them out and copies the configuration into them.
 * loadConfiguration fills the fields from the held configuration, buildConfiguration makes a new
 * one from the fields, and saveConfiguration replaces the held one with that result. Timeouts are
 * shown in minutes and stored in milliseconds; buffers are shown in KB and stored in bytes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class SftpConfigurationPanel extends ContextPanel {
  /**
   * Converts between the KB shown in the buffer spinners and the bytes stored: 128 becomes 131072.
   */
  private final int bufferUnit = 1024;

  // input components
  private SftpConfiguration configuration;
  private final JLabel softwareVersionLabel;
  private final JTextField softwareVersionField;
  private final JLabel startupBannerLabel;
  private final JTextArea startupBannerArea;
  private final JLabel authBannerLabel;
  private final JTextArea authBannerArea;
  private final JLabel timeoutLabel;
  private final IntegerSpinner timeoutSpinner;
  private final JLabel algorithmLabel;
  private final SftpAlgorithmsPanel algorithmSelector;
  private final JCheckBox receiveBufferCheck;
  private final IntegerSpinner receiveBufferSpinner;
  private final JLabel receiveBufferLabel;
  private final JCheckBox sendBufferCheck;
  private final IntegerSpinner sendBufferSpinner;
  private final JLabel sendBufferLabel;

  private static final int textFieldColumns = 20;
  private static final int textAreaRows = 3;
  /**
   * Indices 0 to 6 and 9 are layout constraints. 7 is passed to ComponentVerifier.notEmpty, 8 is
   * the first text of the error notification, 10 is the message when no configuration is found,
   * and 11 to 20 are resource keys for the title and label texts.
   */
  private static final String[] labels = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
  };

  /**
   * Constructs a SFTP configuration panel.
   *
   * @param context the event context to use
   * @param descriptors the array of configuration descriptors to use
   * @throws Throwable if an error occurs during construction
   */
  public SftpConfigurationPanel(EventContext context, Configuration[] descriptors) throws Throwable {
    super(context);

    // create components
    configuration = resolveConfiguration(descriptors);
    softwareVersionLabel = new JLabel();
    softwareVersionField = new JTextField(textFieldColumns);
    startupBannerLabel = new JLabel();
    startupBannerArea = new JTextArea(textAreaRows, textFieldColumns);
    authBannerLabel = new JLabel();
    authBannerArea = new JTextArea(textAreaRows, textFieldColumns);
    timeoutLabel = new JLabel();
    // The timeout spinner works in minutes; buildConfiguration multiplies its value by 60000 to
    // get milliseconds.
    timeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
    algorithmLabel = new JLabel();
    algorithmSelector = new SftpAlgorithmsPanel(this.context);
    receiveBufferCheck = new JCheckBox();
    // Buffer spinners work in KB between 64 and 1024. Each one is paired with its check box in an
    // EnablingController.
    receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
    receiveBufferLabel = new JLabel();
    new EnablingController(receiveBufferCheck, receiveBufferSpinner);
    sendBufferCheck = new JCheckBox();
    sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
    sendBufferLabel = new JLabel();
    new EnablingController(sendBufferCheck, sendBufferSpinner);

    // apply labels
    applyLabels();

    // layout components
    layoutComponents();

    // load configuration
    loadConfiguration();
  }

  /**
   * Builds and returns the SFTP configuration resolved from the panel's field values. Note
   * that this method does not perform validation and does not change the stored configuration.
   *
   * @return the SFTP configuration resolved from the input fields
   */
  public SftpConfiguration buildConfiguration() {
    SftpConfiguration cfg = new SftpConfiguration();
    // Minutes to milliseconds: 5 becomes 300000.
    cfg.setConnectionTimeout(timeoutSpinner.getLongValue() * 60000L);
    cfg.setSoftwareVersion(softwareVersionField.getText());
    cfg.setStartupBanner(startupBannerArea.getText());
    cfg.setAuthBanner(authBannerArea.getText());
    cfg.setSupportedKexes(algorithmSelector.getKexes());
    cfg.setSupportedCiphers(algorithmSelector.getCiphers());
    cfg.setSupportedMacs(algorithmSelector.getMacs());
    cfg.setSupportedCompressions(algorithmSelector.getCompressions());
    // An unchecked box stores null, which loadConfiguration reads back as unchecked. Checked with
    // 256, it stores 262144 bytes.
    cfg.setReceiveBufferSize(receiveBufferCheck.isSelected() ? new Integer(receiveBufferSpinner.getIntValue() * bufferUnit) : null);
    cfg.setSendBufferSize(sendBufferCheck.isSelected() ? new Integer(sendBufferSpinner.getIntValue() * bufferUnit) : null);
    return cfg;
  }

  public void saveConfiguration() {
    // Replaces the held configuration rather than updating it, so a later loadConfiguration shows
    // the saved field values. No validation runs here.
    configuration = buildConfiguration();
  }

  public void loadConfiguration() {
    // Integer division truncates: a stored 90000 ms shows as 1 minute.
    timeoutSpinner.setLongValue(configuration.getConnectionTimeout() / 60000L);
    String softwareVersion = configuration.getSoftwareVersion();
    // Null strings are shown as empty fields.
    softwareVersionField.setText(softwareVersion == null ? "" : softwareVersion);
    String startupBanner = configuration.getStartupBanner();
    startupBannerArea.setText(startupBanner == null ? "" : startupBanner);
    String authBanner = configuration.getAuthBanner();
    authBannerArea.setText(authBanner == null ? "" : authBanner);
    algorithmSelector.setKexes(configuration.getSupportedKexes());
    algorithmSelector.setCiphers(configuration.getSupportedCiphers());
    algorithmSelector.setMacs(configuration.getSupportedMacs());
    algorithmSelector.setCompressions(configuration.getSupportedCompressions());
    receiveBufferCheck.setSelected(configuration.getReceiveBufferSize() != null);
    // With no stored size the box is cleared and the spinner falls back to 64. A stored 131072
    // bytes shows as 128.
    receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null ? configuration.getReceiveBufferSize().intValue() / bufferUnit : 64);
    sendBufferCheck.setSelected(configuration.getSendBufferSize() != null);
    sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null ? configuration.getSendBufferSize().intValue() / bufferUnit : 64);
  }

  /**
   * Only the software version field is checked. On failure, an error notification shows the
   * exception's message, focus moves to the failing component and false is returned.
   */
  public boolean verifyInput() {
    try {
      ComponentVerifier.notEmpty(softwareVersionField, labels[7]);
      return true;
    } catch (VerificationException e) {
      new Notification(context, labels[8], e.getMessage(), JOptionPane.ERROR_MESSAGE).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  @Override
  public String toString() {
    return new StringResource(context, labels[11]).toString();
  }

  /**
   * Prefers an SftpConfiguration instance among the descriptors, then the one in the defaults
   * loaded by a new DescriptorFactory. If neither has one, a plain Exception with labels[10] as
   * its message aborts the constructor.
   */
  private SftpConfiguration resolveConfiguration(Configuration[] descriptors) throws Throwable {
    SftpConfiguration cfg = (SftpConfiguration)Algorithms.find(descriptors, new Instance(SftpConfiguration.class));
    if (cfg == null) {
      // not among the given descriptors: take it from the defaults
      cfg = (SftpConfiguration)new DescriptorFactory(context).load().findConfiguration(SftpConfiguration.class);
    }
    if (cfg == null) {
      throw new Exception(labels[10]);
    }
    return cfg;
  }

  private void applyLabels() {
    // Each text is resolved through StringResource from its labels key.
    softwareVersionLabel.setText(new StringResource(context, labels[15]).toString());
    startupBannerLabel.setText(new StringResource(context, labels[16]).toString());
    authBannerLabel.setText(new StringResource(context, labels[13]).toString());
    timeoutLabel.setText(new StringResource(context, labels[20]).toString());
    algorithmLabel.setText(new StringResource(context, labels[19]).toString());
    receiveBufferCheck.setText(new StringResource(context, labels[17]).toString());
    receiveBufferLabel.setText(new StringResource(context, labels[14]).toString());
    sendBufferCheck.setText(new StringResource(context, labels[12]).toString());
    sendBufferLabel.setText(new StringResource(context, labels[18]).toString());
  }

  private void layoutComponents() {
    setLayout(new BorderLayout());
    // The form is wrapped in a scroll pane, placed at the BorderLayout position in labels[9].
    add(new JScrollPane(createFormPanel()), labels[9]);
    setBorder(UITools.createRecommendedBorder());
  }

  private JPanel createFormPanel() {
    // MigLayout takes layout, column and row constraints. The first is empty and the other two
    // come from labels[4] and labels[5]. Each add below passes a constraint string from labels
    // that places the component in the grid.
    JPanel panel = new JPanel(new MigLayout("", labels[4], labels[5]));
    panel.add(timeoutLabel, labels[3]);
    panel.add(timeoutSpinner, labels[2]);
    panel.add(algorithmLabel, labels[0]);
    // The check boxes are added without constraints, so they take MigLayout's default cell
    // placement.
    panel.add(sendBufferCheck);
    panel.add(sendBufferSpinner, labels[2]);
    panel.add(sendBufferLabel, labels[0]);
    panel.add(receiveBufferCheck);
    panel.add(receiveBufferSpinner, labels[2]);
    panel.add(receiveBufferLabel, labels[0]);
    panel.add(softwareVersionLabel, labels[3]);
    panel.add(softwareVersionField, labels[0]);
    panel.add(startupBannerLabel, labels[6]);
    panel.add(new JScrollPane(startupBannerArea), labels[0]);
    panel.add(authBannerLabel, labels[6]);
    panel.add(new JScrollPane(authBannerArea), labels[0]);
    panel.add(algorithmSelector, labels[1]);
    return panel;
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x3F);
    return chars;
  }

  /**
   * Each char is XORed in place with a key picked by its index modulo 5, and the result is
   * interned.
   */
  private static String decode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (
        i % 5 == 0 ? 0x43 :
        i % 5 == 1 ? 0x59 :
        i % 5 == 2 ? 0x43 :
        i % 5 == 3 ? 0x14 :
        0x3F));
    }
    return new String(chars).intern();
  }
}
