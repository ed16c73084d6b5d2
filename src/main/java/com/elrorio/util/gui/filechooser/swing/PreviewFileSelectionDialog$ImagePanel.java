/*
 * Preview that shows the chosen file as an image. A label inside a scroll pane fills a panel with
 * a preferred size of 200×200, and setFile replaces the label's icon with one loaded from the
 * given path.
 */
package com.elrorio.util.gui.filechooser.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A {@link PreviewFileSelectionDialog.Preview} component that displays an image
 */
public class PreviewFileSelectionDialog$ImagePanel implements PreviewFileSelectionDialog.Preview
{
    // view components
    private final JPanel panel;
    private final JLabel viewLabel;


    public PreviewFileSelectionDialog$ImagePanel()
    {
        this.panel = new JPanel();
        this.viewLabel = new JLabel();
        init();
    }


    public JComponent asJComponent()
    {
        return panel;
    }


    public void setFile(String filename)
    {
        // ImageIcon loads the image from the path before returning, and an image larger than the
        // panel can be scrolled within it.
        viewLabel.setIcon(new ImageIcon(filename));
    }


    private void init()
    {
        panel.setLayout(new BorderLayout());
        panel.setPreferredSize(new Dimension(200, 200));
        // The scroll pane goes into the BorderLayout region named by scrollConstraint.
        panel.add(new JScrollPane(viewLabel), scrollConstraint);
    }


    private static final String scrollConstraint = xorToString(xorChars(""));

    // decodes the class's string constant
    private static char[] xorChars(String string) {
        // A one-character string has its char XORed with ']'; other strings become a plain char
        // array.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            char c = chars[0];
            c ^= ']';
            chars[0] = c;
        }
        return chars;
    }

    private static String xorToString(char[] originalChars) {
        char[] chars = originalChars;
        // Each char is XORed with a key picked by its index modulo 5, cycling 79, 1, 40, 21, 93.
        for (int i = 0, xorLen = chars.length; i < xorLen; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0: c ^= 79; break;
                case 1: c ^= 1; break;
                case 2: c ^= 40; break;
                case 3: c ^= 21; break;
                default: c ^= 93;
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
