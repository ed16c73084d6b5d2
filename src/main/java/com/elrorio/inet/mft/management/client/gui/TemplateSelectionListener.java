/*
 * Passes the item of each ItemEvent, cast to AccountTemplate, to
 * AccountEditPanel2.applySelectedTemplate for its panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TemplateSelectionListener implements ItemListener {

    final AccountEditPanel2 panel;

    TemplateSelectionListener(AccountEditPanel2 panel) {
        this.panel = panel;
    }


    public void itemStateChanged(ItemEvent e) {
        // The state change is not checked, so both selection and deselection events apply their
        // item, and an item that is not an AccountTemplate throws.
        AccountEditPanel2.applySelectedTemplate(panel, ((AccountTemplate) e.getItem()));
    }
}
