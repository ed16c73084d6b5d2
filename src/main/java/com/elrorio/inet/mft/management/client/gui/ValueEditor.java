package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JComponent;

/**
 * Edits the value that a condition compares against.
 */
public interface ValueEditor {
    Object getValue();

    void setValue(Object value);

    JComponent getComponent();
}
