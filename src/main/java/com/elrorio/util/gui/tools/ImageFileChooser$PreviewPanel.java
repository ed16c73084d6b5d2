/*
 * A panel with a 200 by 200 preferred size that shows an image inside a scrollable label. As a
 * property change listener, it reacts only to events whose name equals labels[1] and whose new
 * value is non-null. For those, it loads the value's string form as a file path into an ImageIcon.
 * ImageFileChooser installs the panel as its accessory and as its listener.
 */
package com.elrorio.util.gui.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImageFileChooser$PreviewPanel extends JPanel implements PropertyChangeListener {
    private final JLabel viewLabel = new JLabel();
    /**
     * labels[0] is the BorderLayout constraint for the scroll pane. labels[1] is the property name
     * that propertyChange reacts to.
     */
    private static final String[] labels = new String[]{reveal(prepare("")), reveal(prepare(""))};

    public ImageFileChooser$PreviewPanel() {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(200, 200));
        add(new JScrollPane(viewLabel), labels[0]);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        // Property events with any other name are ignored.
        if (!labels[1].equals(name)) {
            return;
        }

        // A null new value leaves the previously shown icon in place.
        if (evt.getNewValue() == null) {
            return;
        }

        String fileName = evt.getNewValue().toString();
        // The ImageIcon path constructor waits for the image to finish loading, and the new icon
        // replaces any earlier one.
        viewLabel.setIcon(new ImageIcon(fileName));
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String str) {
        // Only a one-character input is XORed here, with reveal's fifth-position key.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 111);
        }

        return chars;
    }

    private static String reveal(char[] chars) {
        // XORs each character with a key chosen by its index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0 :
                    key = 54;
                    break;
                case 1 :
                    key = 23;
                    break;
                case 2 :
                    key = 112;
                    break;
                case 3 :
                    key = 114;
                    break;
                default :
                    key = 111;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
