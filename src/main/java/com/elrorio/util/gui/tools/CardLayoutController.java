package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

/**
 * Shows the card named like the item just selected (its toString()) in a panel with a CardLayout.
 */
public class CardLayoutController implements ItemListener {
    private final JPanel cardPanel;

    public CardLayoutController(JPanel cardPanel) {
        Assert.notNull(cardPanel);
        this.cardPanel = cardPanel;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, String.valueOf(e.getItem()));
        }
    }
}
