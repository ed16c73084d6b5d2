/*
 * Service editor for a file store service, whose only setting is a directory. The constructor
 * builds a label, a text field preset to defaultDirectory and a browse button whose BrowseAction
 * uses a directories-only file chooser to fill that field. The field panel goes into a scroll
 * pane, and an empty buttons panel sits beside it, each placed with a BorderLayout constraint from
 * strings. getServiceDescriptor and setServiceDescriptor convert between the field text and a
 * FileStoreServiceDescriptor, and isCorrect rejects an empty field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileStoreServicePanel extends JPanel implements ServiceEditor {

  private static final String emptyMessageKey = decodeString(toXorChars(""));

  /**
   * Starting text for a new service; the second constructor replaces it with the descriptor's
   * directory.
   */
  private static final String defaultDirectory = decodeString(toXorChars(""));

  private static final String mnemonicKey = decodeString(toXorChars(""));

  private static final String chooserTitleKey = decodeString(toXorChars(""));

  private static final String errorTitleKey = decodeString(toXorChars(""));

  private static final String labelKey = decodeString(toXorChars(""));
  private static final String buttonKey = decodeString(toXorChars(""));
  /**
   * Entries 0 and 1 are BorderLayout constraints used in layoutComponents; entry 2 is the name
   * returned by toString.
   */
  private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

  private final EventContext context;

  private final JLabel label;
  private final JTextField directoryField;
  private final JButton browseButton;

  public FileStoreServicePanel(EventContext context) {
    super();
    boolean repeat = ServicePanelState.flag;
    Assert.notNull(context);
    // Assigned first because the string resources and createFileChooser below read the context.
    this.context = context;
    label = new MarkedLabel();
    directoryField = new JTextField(defaultDirectory);
    // The mnemonic is the first character of the resolved resource, so that resource must not be
    // empty or charAt(0) throws.
    browseButton = new JButton(new BrowseAction(new StringResource(this.context, buttonKey).toString(), new StringResource(this.context, mnemonicKey).toString().charAt(0), createFileChooser(), directoryField));
    initLabel();
    layoutComponents();
    if (AbstractEvent.dispatchDepth != 0) {
      ServicePanelState.flag = !repeat;
    }
  }

  public FileStoreServicePanel(EventContext context, FileStoreServiceDescriptor fssd) {
    // The base constructor runs first so the field exists before the descriptor's directory is
    // written into it.
    this(context);
    setServiceDescriptor(fssd);
  }

  public boolean accepts(ServiceDescriptor serviceDescriptor) {
    return serviceDescriptor instanceof FileStoreServiceDescriptor;
  }

  public ServiceDescriptor getServiceDescriptor() {
    // A new descriptor is built from the raw field text on each call, with no trimming or
    // validation here.
    return new FileStoreServiceDescriptor(directoryField.getText());
  }

  public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
    // The cast assumes accepts returned true; any other descriptor type throws ClassCastException.
    FileStoreServiceDescriptor fssd = (FileStoreServiceDescriptor)serviceDescriptor;
    directoryField.setText(fssd.getDirectory());
  }

  /**
   * The panel holds nothing that needs releasing.
   */
  public void destroy() {
  }

  public boolean isCorrect() {
    try {
      // On an empty field, a notification shows the verifier's message, focus moves to the failing
      // component, and false is returned.
      ComponentVerifier.notEmpty(directoryField, emptyMessageKey);
      return true;
    } catch (VerificationException e) {
      new Notification(context, errorTitleKey, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  @Override
  public String toString() {
    return strings[2];
  }

  private JFileChooser createFileChooser() {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    return chooser;
  }

  private void initLabel() {
    label.setText(new StringResource(context, labelKey).toString());
  }

  private void layoutComponents() {
    setLayout(new BorderLayout());
    add(new JScrollPane(createFieldPanel()), strings[1]);
    add(createButtonsPanel(), strings[0]);
  }

  private JPanel createFieldPanel() {
    StandardPanel panel = new StandardPanel();
    panel.addTextField(label, directoryField, browseButton);
    panel.finish();
    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  private JPanel createButtonsPanel() {
    // An empty button array, so the panel holds no buttons; the 2 is passed through as given.
    return UITools.createButtonsPanel(new JButton[0], 2);
  }

  // First step of decoding a masked resource key.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // A one-character key gets an extra XOR here before the rotating pass.
      chars[0] ^= 0x4F;
    }
    return chars;
  }

  // XORs each character with a five-value rotating key.
  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 0x43 : (i % 5 == 1 ? 0x3F : (i % 5 == 2 ? 0x71 : (i % 5 == 3 ? 0x57 : 0x4F)))));
    }
    return new String(chars).intern();
  }
}
