/*
 * Edits a memo-type property in a six-row, 25-column text area inside a scroll pane. The pane sits
 * at grid row 1 below the label and stretches horizontally with a 5-pixel top inset. The value
 * read and written is the area's raw text, and resetToDefault restores the default taken from the
 * descriptor's MemoField.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Text area editor for memo properties.
 */
public final class MemoFieldEditor
    extends PropertyEditor {
  private static final int DEFAULT_ROWS = 6;
  private static final int DEFAULT_COLUMNS = 25;
  private final JTextArea textArea;

  public MemoFieldEditor(EventContext context, PropertyDescriptor descriptor) {
    super(context, descriptor);
    textArea = new JTextArea(DEFAULT_ROWS, DEFAULT_COLUMNS);
    // Must run after textArea is assigned, since it writes into it.
    resetToDefault();
    addLabel(label);
    add(new JScrollPane(textArea),
        new GBC()
            .setGridX(0)
            .setGridY(1)
            .setWeightX(1.0)
            .setInsets(new Insets(5, 0, 0, 0))
            .setFill(GridBagConstraints.HORIZONTAL)
    );
  }

  @Override
  public String getValue() {
    return textArea.getText();
  }

  @Override
  public void setValue(String value) {
    textArea.setText(value);
  }

  @Override
  public void resetToDefault() {
    // The cast requires the descriptor's field type to be a MemoField, or a ClassCastException is
    // thrown.
    MemoField memoField = (MemoField)descriptor.getFieldType();
    textArea.setText(memoField.getDefaultValue());
  }
}
