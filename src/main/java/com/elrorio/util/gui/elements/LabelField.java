package com.elrorio.util.gui.elements;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * A read-only text field that looks like a label, so its text can be selected and copied.
 */
public class LabelField extends JTextField {
    public LabelField(String text) {
        super(text);
        setEditable(false);
        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }

    public LabelField() {
        this("");
    }
}
