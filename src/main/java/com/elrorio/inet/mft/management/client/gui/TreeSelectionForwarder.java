package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionForwarder implements TreeSelectionListener {

    final ConditionPanel treePanel;

    TreeSelectionForwarder(ConditionPanel treePanel) {
        this.treePanel = treePanel;
    }

    public void valueChanged(TreeSelectionEvent e) {
        ConditionPanel.dispatchSelection(treePanel, e);
    }
}
