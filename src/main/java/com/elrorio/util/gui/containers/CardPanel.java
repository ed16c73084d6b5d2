package com.elrorio.util.gui.containers;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Named components of which one is shown at a time.
 */
public class CardPanel {
    private final CardLayout layout;
    private final JPanel panel;

    public CardPanel() {
        layout = new CardLayout();
        panel = new JPanel(layout);
    }

    public void add(JComponent component, String name) {
        panel.add(component, name);
    }

    public void show(String name) {
        layout.show(panel, name);
    }

    public JComponent asJComponent() {
        return panel;
    }
}
