/*
 * Edits one trigger's name, event class, description, enabled flag and error-event flag on a
 * StandardPanel, and allowsPrevious always returns false. The widgets are created during field
 * initialisation, including an event-class combo filled from a ClientSettingsRequest. The
 * constructor then sets the label texts from resource keys and lays out the panel. loadTrigger
 * copies a Trigger into the widgets, the getters read them back, and isCorrect checks only that
 * the name is non-empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettingsRequest;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class TriggerPropertiesPage extends AccountPanel {

  /**
   * Public resource keys for the page title and the help text, which initLabels shows in the
   * header.
   */
  public static final String titleKey = xorDecode(toXorChars(""));

  public static final String helpKey = xorDecode(toXorChars(""));

  private static final String nameLabelKey = xorDecode(toXorChars(""));

  private static final String eventClassLabelKey = xorDecode(toXorChars(""));

  private static final String descriptionLabelKey = xorDecode(toXorChars(""));

  private static final String allowErrorEventKey = xorDecode(toXorChars(""));

  private static final String errorTitleKey = xorDecode(toXorChars(""));

  private static final String nameRequiredKey = xorDecode(toXorChars(""));

  /**
   * Also used as the width of the description area, so the name field and description line up.
   */
  private static final int NAME_FIELD_COLUMNS = 30;


  private static final int DESCRIPTION_ROWS = 5;

  private final JLabel nameLabel = new MarkedLabel();
  private final JTextField nameField = new JTextField(NAME_FIELD_COLUMNS);
  private final JLabel eventClassLabel = new JLabel();
  /**
   * Field initialisers run after the superclass constructor returns, which is what lets
   * createEventClassCombo use context here.
   */
  private final JComboBox eventClassCombo = createEventClassCombo();
  private final JLabel descriptionLabel = new JLabel();
  private final JTextArea descriptionArea = new JTextArea(DESCRIPTION_ROWS, NAME_FIELD_COLUMNS);
  private final JCheckBox allowErrorEventBox = new JCheckBox();
  private final JCheckBox enabledBox = new JCheckBox();


  public TriggerPropertiesPage(EventContext context) {
    super(context, new StandardPanel());
    initLabels();
    buildLayout();
  }

  /**
   * If the trigger's event class is not among the combo's items, the uneditable combo keeps its
   * current selection.
   */
  public void loadTrigger(Trigger trigger) {
    nameField.setText(trigger.getName());
    eventClassCombo.setSelectedItem(trigger.getEventClass());
    descriptionArea.setText(trigger.getDescription());
    allowErrorEventBox.setSelected(trigger.getAllowErrorEvent());
    enabledBox.setSelected(trigger.isEnabled());
  }

  public String getTriggerName() {
    return nameField.getText();
  }

  public Class getEventClass() {
    // The cast holds because the combo is built from a Class array.
    return (Class)eventClassCombo.getSelectedItem();
  }

  public String getDescription() {
    return descriptionArea.getText();
  }

  public boolean isAllowErrorEvent() {
    return allowErrorEventBox.isSelected();
  }

  public boolean isTriggerEnabled() {
    return enabledBox.isSelected();
  }

  public String getHelpText() {
    return new StringResource(context, helpKey).toString();
  }

  @Override
  public boolean allowsPrevious() {
    return false;
  }

  /**
   * Checks only the name. On failure it shows a notification and moves focus to the component
   * named by the exception.
   */
  public boolean isCorrect() {
    try {
      ComponentVerifier.notEmpty(nameField, nameRequiredKey);
      return true;
    } catch (VerificationException e) {
      new Notification(context, errorTitleKey, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  @Override
  public String toString() {
    return new StringResource(context, titleKey).toString();
  }

  private JComboBox createEventClassCombo() {
    ClientSettingsRequest source = new ClientSettingsRequest(context);
    Class[] classes = source.fire().getEventClasses();
    // Sorts the array from the request in place, using ActionClassComparator, before the combo
    // shows it.
    Arrays.sort(classes, new ActionClassComparator(context));
    JComboBox result = new JComboBox(classes);
    result.setRenderer(new ClassNameRenderer());
    result.setKeySelectionManager(new ComboKeySelectionManager(result));
    return result;
  }

  private void initLabels() {
    nameLabel.setText(new StringResource(context, nameLabelKey).toString());
    eventClassLabel.setText(new StringResource(context, eventClassLabelKey).toString());
    descriptionLabel.setText(new StringResource(context, descriptionLabelKey).toString());
    allowErrorEventBox.setText(new StringResource(context, allowErrorEventKey).toString());
    enabledBox.setText(new StringResource(context, enabledLabelKey).toString());
    // Sets the header from the localised title and help text once all labels are set.
    header.setText(toString(), getHelpText());
  }

  private void buildLayout() {
    // Registers a TriggerTypeListener on the combo, constructed with a null second argument.
    eventClassCombo.addItemListener(new TriggerTypeListener(this, null));
    StandardPanel panel = (StandardPanel)content;
    panel.addTextField(nameLabel, nameField);
    panel.addComboBox(eventClassLabel, eventClassCombo);
    panel.addTextArea(descriptionLabel, descriptionArea);
    // Both checkboxes start selected until loadTrigger overwrites them.
    enabledBox.setSelected(true);
    panel.addCheckBox(enabledBox);
    allowErrorEventBox.setSelected(true);
    panel.addCheckBox(allowErrorEventBox);
    panel.finish();
  }

  // Accessors used by the item listener of the event class combo box.
  static JComboBox getEventClassCombo(TriggerPropertiesPage page) {
    return page.eventClassCombo;
  }

  static JCheckBox getAllowErrorEventBox(TriggerPropertiesPage page) {
    return page.allowErrorEventBox;
  }

  private static char[] toXorChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 55;
    }
    return chars;
  }

  // Decodes an encoded string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 97;
          break;
        case 1:
          mask = 50;
          break;
        case 2:
          mask = 120;
          break;
        case 3:
          mask = 114;
          break;
        default:
          mask = 55;
          break;
      }
      chars[i] ^= mask;
    }
    return new String(chars).intern();
  }

  /**
   * Although it is declared last, it is a static field, so it is initialised during class
   * initialisation, before any constructor calls initLabels.
   */
  private static final String enabledLabelKey = xorDecode(toXorChars(""));

}
