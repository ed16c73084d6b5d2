package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.HeaderLabel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The white band at the top of a wizard or editor page: a bold title over a line of description.
 */
public final class HeaderPanel extends JPanel {
    private final JLabel titleLabel = new HeaderLabel(2);
    private final JLabel descriptionLabel = new JLabel();

    public HeaderPanel() {
        super(new BorderLayout(0, 6));
        setBackground(Color.WHITE);
        add(titleLabel, BorderLayout.NORTH);
        add(descriptionLabel, BorderLayout.CENTER);
        setBorder(BorderFactory.createCompoundBorder(new ButtomEtchedBorder(),
                BorderFactory.createEmptyBorder(12, 12, 12, 12)));
    }

    public void setText(String title, String description) {
        titleLabel.setText(title);
        descriptionLabel.setText(description);
    }
}
