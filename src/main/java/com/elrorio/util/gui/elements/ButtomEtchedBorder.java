package com.elrorio.util.gui.elements;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

/**
 * An etched line along the bottom edge of a component.
 */
public class ButtomEtchedBorder extends EtchedBorder {
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(getShadowColor(c));
        g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
        g.setColor(getHighlightColor(c));
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(0, 0, 2, 0);
        return insets;
    }
}
