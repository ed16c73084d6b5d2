package com.elrorio.util.gui.elements;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A label that marks a required input: its text is shown in bold.
 */
public class MarkedLabel extends JLabel {
    public MarkedLabel(String text) {
        super(text);
        setFont(getFont().deriveFont(Font.BOLD));
    }

    public MarkedLabel() {
        this("");
    }
}
