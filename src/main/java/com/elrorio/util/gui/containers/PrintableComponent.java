package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;

/**
 * Prints a component across as many pages as its height needs, scaled down to the page width.
 */
public class PrintableComponent implements Printable {
    private final JComponent component;

    public PrintableComponent(JComponent component) {
        Assert.notNull(component);
        this.component = component;
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        int width = Math.max(1, component.getWidth());
        int height = component.getHeight();
        double scale = Math.min(1.0, format.getImageableWidth() / width);
        double pageHeight = format.getImageableHeight() / scale;
        if (pageIndex * pageHeight >= height) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.translate(format.getImageableX(), format.getImageableY());
            g.scale(scale, scale);
            g.translate(0.0, -pageIndex * pageHeight);
            g.setClip(0, (int) (pageIndex * pageHeight), width, (int) Math.ceil(pageHeight));
            boolean buffered = component.isDoubleBuffered();
            component.setDoubleBuffered(false);
            component.printAll(g);
            component.setDoubleBuffered(buffered);
        } finally {
            g.dispose();
        }
        return PAGE_EXISTS;
    }
}
