/*
 * A tree item for a domain that shows a DomainModel tab, submit and cancel buttons, and a popup
 * menu offering the same two actions. The description is held twice: the field keeps the last
 * saved value and the DomainModel keeps the edited one. saveDescription copies the model's value
 * into the field, and restoreDescription copies the field back into the model, which discards
 * edits. readDescription returns the current edited text without saving it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainTreeItem extends IdentifiedTreeItem2 {

  /**
   * Shared by all instances and loaded once, at class load, from a resource next to this class.
   */
  private static final Icon icon = new ImageIcon(DomainTreeItem.class.getResource(xorDecode(toXorChars(""))), "");

  private static final String[] labels = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
  };

  /**
   * Last saved description; restoreDescription writes it back into the model.
   */
  private String description;
  private final DomainModel domainModel;
  private final Action submitAction;
  private final Action cancelAction;
  public static int counter;

  public DomainTreeItem(EventContext context, DomainDescriptor descriptor) {
    super(context, descriptor.getName());
    int counter = DomainTreeItem.counter;
    description = descriptor.getDescription();
    domainModel = new DomainModel(this.context, descriptor);
    // Both actions receive this item. The same two Action instances back the buttons and the popup
    // entries, so Swing keeps their enabled state in step.
    submitAction = new SubmitSelectedAction(this.context, this);
    cancelAction = new CancelTargetAction(this.context, this);
    tabbedPane.addTab(domainModel.toString(), domainModel);
    add(createButtonsPanel(), labels[0]);
    // Starts editing from the descriptor's stored description, matching the saved field.
    domainModel.setDescription(description);
    if (counter != 0) {
      int depth = AbstractEvent.dispatchDepth;
      depth++;
      AbstractEvent.dispatchDepth = depth;
    }
  }

  public String readDescription() {
    return domainModel.getDescription();
  }

  public void saveDescription() {
    description = domainModel.getDescription();
  }

  public void restoreDescription() {
    domainModel.setDescription(description);
  }

  public void showMenu(Component component, int x, int y) {
    int counter = DomainTreeItem.counter;
    JPopupMenu menu = new JPopupMenu();

    JMenuItem item = new JMenuItem(submitAction);
    // Popup entries use a plain font derived from each item's default font.
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    menu.add(item);

    JMenuItem item2 = new JMenuItem(cancelAction);
    item2.setFont(item2.getFont().deriveFont(Font.PLAIN));
    menu.add(item2);

    menu.show(component, x, y);
    if (AbstractEvent.dispatchDepth != 0){
      counter++;
      DomainTreeItem.counter = counter;
    }
  }

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  @Override
  public String toString() {
    // Returns a fixed label, not the domain name passed to the superclass; getText uses the same
    // value.
    return labels[1];
  }

  private JPanel createButtonsPanel() {
    JPanel panel = UITools.createButtonsPanel(
        new JButton[]{
            new JButton(submitAction),
            new JButton(cancelAction)
        },
        2);
    // Adds a 12-pixel empty border above the buttons only.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return panel;
  }

  /**
   * Only a one-character array is changed here, XORed with 31.
   */
  private static char[] toXorChars(String s){
    char[] chars=s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=31;
    }
    return chars;
  }

  // Reverses the XOR encoding of string constants.
  private static String xorDecode(char[] chars) {
    // Each char is XORed with one of five key values, chosen by its index mod 5.
    for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
      chars[i] ^= switch (i % 5) {
        case 0: yield 98;
        case 1: yield 101;
        case 2: yield 124;
        case 3: yield 87;
        case 4: yield 31;
        default: yield 0;
      };
    }
    return new String(chars).intern();
  }

}
