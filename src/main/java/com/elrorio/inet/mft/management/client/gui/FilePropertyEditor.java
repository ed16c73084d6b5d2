/*
 * Edits a file-path property with a text field and a Browse button that opens a chooser restricted
 * to plain files. The constructor fills the field from the descriptor's FileField default, then
 * builds the chooser and button and lays them out under the label. getValue and setValue read and
 * write the field's text directly, so the value is exactly what the field holds, typed or picked.
 * resetToDefault can be called again later to restore the default text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class FilePropertyEditor extends PropertyEditor {
   /**
    * Each key is built once at class load and is used only as a lookup key for StringResource in
    * the event context.
    */
   private static final String buttonMnemonicKey = unmask(toMaskedChars(""));
   private static final String buttonTextKey = unmask(toMaskedChars(""));
   private static final String dialogTitleKey = unmask(toMaskedChars(""));

   private static final int COLUMNS = 20;

   /**
    * Instance field initialisers run before the rest of the constructor body, so the field already
    * exists when resetToDefault runs there.
    */
   private final JTextField textField = new JTextField(COLUMNS);

   public FilePropertyEditor(EventContext context, PropertyDescriptor propertyDescriptor) {
      super(context, propertyDescriptor);

      resetToDefault();

      JFileChooser fileChooser = new JFileChooser();

      fileChooser.setDialogTitle(
         new StringResource(eventContext, dialogTitleKey).toString());

      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

      // The button's action gets both the chooser and the text field. The mnemonic uses the first
      // character of its resource, so that resource must not resolve to an empty string or charAt
      // throws StringIndexOutOfBoundsException.
      JButton browseButton = new JButton(new BrowseAction(
         new StringResource(eventContext, buttonTextKey).toString(),
         new StringResource(eventContext, buttonMnemonicKey).toString().charAt(0),
         fileChooser, textField
      ));

      addLabel(label);

      // The field sits at column 0 with weightX 1 and horizontal fill, so it takes all spare
      // width. The button at column 1 keeps its preferred size.
      add(textField, new GBC().setGridX(0).setGridY(1).setWeightX(1)
         .setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));

      add(browseButton, new GBC().setGridX(1).setGridY(1)
         .setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
   }

   @Override
   public String getValue() {
      return textField.getText();
   }

   @Override
   public void setValue(String propertyValue) {
      textField.setText(propertyValue);
   }

   @Override
   public void resetToDefault() {
      // The cast assumes the descriptor describes a file field; any other field type throws
      // ClassCastException.
      FileField fileField = (FileField)descriptor.getFieldType();
      textField.setText(fileField.getDefaultValue());
   }

   // Decodes an obfuscated string constant with a five-value XOR key
   private static String unmask(char[] mCh) {
      // The key cycles with the index modulo 5; for example index 7 gives 7 % 5 = 2 and uses 94.
      // XOR with the same key twice restores a character.
      for (int i = 0; i < mCh.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 72;
               break;
            case 1:
               key = 125;
               break;
            case 2:
               key = 94;
               break;
            case 3:
               key = 51;
               break;
            default:
               key = 31;
               break;
         }

         mCh[i] = (char)(mCh[i] ^ key);
      }

      return (new String(mCh)).intern();
   }

   /**
    * A one-character value gets an extra XOR with 31 before unmask; empty or longer values pass
    * through unchanged.
    */
   private static char[] toMaskedChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 31);
      }

      return chars;
   }
}
