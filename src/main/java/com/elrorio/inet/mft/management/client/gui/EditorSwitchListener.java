/*
 * Switches a CardLayout panel to the card named by the toString of the item in each item event it
 * receives.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class EditorSwitchListener implements ItemListener {

    final JPanel panel;

    final ResourceSelectionPanel selectionPanel;

    EditorSwitchListener(ResourceSelectionPanel selectionPanel, JPanel panel) {
        this.selectionPanel = selectionPanel;
        this.panel = panel;
    }

    /**
     * The panel's layout must be a CardLayout, and its cards must be registered under the items'
     * toString values. Both select and deselect events trigger a show, each for the event's own
     * item.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        CardLayout cardLayout = (CardLayout)panel.getLayout();
        cardLayout.show(panel, itemEvent.getItem().toString());
    }
}
