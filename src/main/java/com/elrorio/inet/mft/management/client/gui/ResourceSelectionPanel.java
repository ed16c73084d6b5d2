/*
 * Lets the user pick one of several resource editors from a combo box and shows the chosen editor
 * in a card panel. The editors come from ClientConfig; each becomes both a combo item and a card
 * named by its toString. Because the panel is itself a ResourceEditor and Verifiable, callers can
 * treat it as one editor. Reads such as getDescriptor and isCorrect go to the selected item.
 * supports and setDescriptor go to the first editor in combo order that accepts the descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ResourceSelectionPanel extends ContextPanel implements ResourceEditor, Verifiable {
   private static final String titleKey =
      unmask(toMaskedChars(""));
   private static final String descriptionKey =
      unmask(toMaskedChars(""));
   private static final String labelKey =
      unmask(toMaskedChars(""));
   private static final String[] cardNames = new String[] {
      unmask(toMaskedChars("")),
      unmask(toMaskedChars(""))
   };

   /**
    * The label text comes from a resource in updateLabel, not from the constructor.
    */
   private final JLabel label;
   private final JComboBox comboBox;
   private final String title;
   private final String description;

   public ResourceSelectionPanel(EventContext context, boolean isResourceSelectionEnabled) {
      super(context);

      boolean stopLoop = ClientConfig.enabled;

      JPanel cardPanel = new JPanel(new CardLayout());

      label = new JLabel();

      comboBox = new JComboBox();
      comboBox.setEnabled(isResourceSelectionEnabled);
      // The listener gets the card panel so it can follow later selection changes; it is attached
      // before items are added.
      comboBox.addItemListener(new EditorSwitchListener(this, cardPanel));

      // Each editor is cast to JComponent to become a card, so every editor must be a Swing
      // component. Its toString is the card name, so names should differ to keep one card per
      // name.
      ResourceEditor[] resourceEditors = new ClientConfig(this.context).dispatch().getEditors();

      for (int i = 0; i < resourceEditors.length; ++i) {
         ResourceEditor resourceEditor = resourceEditors[i];
         comboBox.addItem(resourceEditor);
         cardPanel.add((JComponent)resourceEditor, resourceEditor.toString());

         if (stopLoop) {
            AbstractEvent.counter++;
            break;
         }
      }

      this.title = new StringResource(this.context, titleKey).toString();
      this.description = new StringResource(this.context, descriptionKey).toString();

      updateLabel();

      setLayout(new BorderLayout());
      // BorderLayout accepts only its own region names as constraint strings and throws
      // IllegalArgumentException for others, so both cardNames entries must be valid region names.
      add(createComboPanel(), cardNames[0]);
      add(cardPanel, cardNames[1]);
   }

   public boolean supports(ResourceDescriptor resourceDescriptor) {
      return findEditor(resourceDescriptor) != null;
   }

   public ResourceDescriptor getDescriptor() {
      // Returns whatever the selected editor holds. With an empty combo there is no selection, and
      // the cast result is null, so the call throws NullPointerException.
      return ((ResourceEditor)comboBox.getSelectedItem()).getDescriptor();
   }

   /**
    * Only the first matching editor receives the descriptor, and the combo selection is left
    * unchanged. A descriptor that no editor supports is silently ignored.
    */
   public void setDescriptor(ResourceDescriptor resourceDescriptor) {
      ResourceEditor editor = findEditor(resourceDescriptor);

      if (editor != null) {
         editor.setDescriptor(resourceDescriptor);
      }
   }

   public boolean isCorrect() {
      // Every editor must also implement Verifiable, or this cast throws ClassCastException.
      return ((Verifiable)comboBox.getSelectedItem()).isCorrect();
   }

   public String getDescription() {
      return description;
   }

   @Override
   public String toString() {
      return title;
   }

   /**
    * Linear scan in combo order; the first editor whose supports returns true wins. Returns null
    * when none match.
    */
   private ResourceEditor findEditor(ResourceDescriptor resourceDescriptor) {
      boolean stopLoop = ClientConfig.enabled;

      for (int i = 0; i < comboBox.getItemCount(); i++) {
         ResourceEditor editor = (ResourceEditor)comboBox.getItemAt(i);

         if  (editor.supports(resourceDescriptor)) {
            return editor;
         }

         if (stopLoop) {
            break;
         }
      }

      return null;
   }

   private void updateLabel() {
      label.setText(new StringResource(context, labelKey).toString());
   }

   private JPanel createComboPanel() {
      StandardPanel comboPanel = new StandardPanel();
      comboPanel.addComboBox(label, comboBox);
      // The 12-pixel empty bottom border separates the combo row from the editor cards below it.
      comboPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));

      return comboPanel;
   }

   // Decodes an obfuscated string constant with a five-value XOR key
   private static String unmask(char[] mCh) {
      // Same cycling scheme as elsewhere but with this class's own five key values; index 4 and
      // every fifth index after it use 113.
      for (int i = 0; i < mCh.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 22;
               break;
            case 1:
               key = 104;
               break;
            case 2:
               key = 111;
               break;
            case 3:
               key = 28;
               break;
            default:
               key = 113;
               break;
         }

         mCh[i] = (char)(mCh[i] ^ key);
      }

      return (new String(mCh)).intern();
   }

   /**
    * A single character is XORed with 113 before unmask runs; other lengths are returned as split.
    */
   private static char[] toMaskedChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 113);
      }

      return chars;
   }
}
