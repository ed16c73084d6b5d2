/*
 * Edits the trigger in the selected row of a TriggerTableModel through a TriggerWizard.
 * actionPerformed copies the model's triggers into a list, removes the selected one, and after a
 * confirmed wizard inserts the rebuilt trigger at the same index and sets the whole array back on
 * the model; a canceled wizard leaves the model untouched. The wizard also receives string
 * properties describing upload form fields, taken from the HTTP configuration of a domain located
 * with a DomainNameMatcher built from this action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

final class EditTriggerAction extends ContextAction {

  private static final String nameResource = decodeString(decodeChars(""));
  private static final String descriptionResource = decodeString(decodeChars(""));
  private static final String[] fieldNames = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

  private final JTable table;
  private final String domainName;

  public EditTriggerAction(EventContext context, JTable table, String domainName) {
    super(context, nameResource, descriptionResource);
    Assert.notNull(table);
    this.table = table;
    this.domainName = domainName;
  }

  public void actionPerformed(ActionEvent e) {
    int row = table.getSelectedRow();
    // -1 means no row is selected.
    if (row == -1) {
      return;
    }

    TriggerTableModel tableModel = (TriggerTableModel)table.getModel();
    List list = new ArrayList(Arrays.asList(tableModel.getTriggers()));
    // Removing and later reinserting at the same index keeps the trigger's position, e.g. editing
    // row 2 of five triggers puts the new trigger back at index 2.
    Trigger t = (Trigger)list.remove(row);
    Collection uploadFormProperties = buildUploadFormProperties();
    TriggerWizard wizard = new TriggerWizard(context, t, uploadFormProperties);
    if (showTriggerDialog(wizard)) {
      return;
    }
    // The trigger is rebuilt from the wizard only after a confirm.
    list.add(row, wizard.buildTrigger());
    tableModel.setTriggers((Trigger[])list.toArray(new Trigger[list.size()]));
  }

  private boolean showTriggerDialog(TriggerWizard wizard) {
    wizard.setVisible(true);
    wizard.dispose();
    return wizard.isCanceled();
  }

  /**
   * Any Throwable during lookup is swallowed, and whatever was collected before the failure is
   * returned, so the result may be empty or partial. With forms present, the first entry is
   * fieldNames[0], followed by one entry per form element named from fieldNames[1], the form name
   * and the element name.
   */
  private Collection<ObjectProperty> buildUploadFormProperties() {
    int repeat = PropertyEditor.flag;
    Collection result = new LinkedList();

    try {
      // The domain list is loaded through DomainLoadTask on every call, so each edit sees the
      // current domains.
      DomainDescriptor domainDescriptor = (DomainDescriptor)Algorithms.find(new DomainLoadTask(context).runAndCheck().getDomains(), new DomainNameMatcher(this));
      HttpConfiguration hc = (HttpConfiguration)Algorithms.find(domainDescriptor.getConfigurations(), new Instance(HttpConfiguration.class));
      Form[] forms = hc.getUploadForms();
      // No upload forms means no form properties at all, not even the fieldNames[0] entry.
      if (forms == null) {
        return result;
      }

      result.add(new ObjectProperty(fieldNames[0], String.class));
      for (Form form : forms) {
        FormElement[] elements = form.getElements();
        for (FormElement element : elements) {
          result.add(new ObjectProperty(fieldNames[1] + form.getName() + "" + element.getName(), String.class));
          // A nonzero PropertyEditor.flag stops after the first element of the first form, so at
          // most two properties are added.
          if (repeat != 0) {
            break;
          }
        }
        if (repeat != 0) {
          break;
        }
      }
    } catch (Throwable t) {}

    return result;
  }

  /**
   * Package-level static access to the domain name held by an action.
   */
  static String getDomainName(EditTriggerAction action) {
    return action.domainName;
  }

  // First step of decoding a masked resource key.
  private static char[] decodeChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1) {
      // A one-character key gets an extra XOR here before the rotating pass.
      chars[0] ^= 0x53;
    }
    return chars;
  }

  // XORs each character with a five-value rotating key.
  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 0x7 : (i % 5 == 1 ? 0x5 : (i % 5 == 2 ? 0x4B : (i % 5 == 3 ? 0x2 : 0x53)))));
    }
    return new String(chars).intern();
  }
}
