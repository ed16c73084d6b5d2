/*
 * On every item state change, selection or deselection alike, refreshes AccountTemplateSelector
 * for the owner of the stored panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PropertyItemListener implements ItemListener {

    final VariablePropertyPanel panel;


    PropertyItemListener(VariablePropertyPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        AccountTemplateSelector.refresh(panel.owner);
    }
}
