package com.elrorio.util.gui.elements;

import javax.swing.JLabel;

/**
 * A label that shows a piece of content; the title names the content.
 */
public class ContentLabel extends JLabel {
    public ContentLabel(String title, String content) {
        super(content);
        setName(title);
        setVerticalAlignment(TOP);
    }
}
