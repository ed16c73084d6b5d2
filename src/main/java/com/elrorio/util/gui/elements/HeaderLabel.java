package com.elrorio.util.gui.elements;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A heading: a bold label whose font is the given number of points larger than a plain label's.
 */
public class HeaderLabel extends JLabel {
    public HeaderLabel(int sizeIncrement) {
        Font font = getFont();
        setFont(font.deriveFont(Font.BOLD, font.getSize2D() + sizeIncrement));
    }
}
