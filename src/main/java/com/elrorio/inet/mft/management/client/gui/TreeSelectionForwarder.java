/*
 * Tree selection listener that passes each selection event unchanged to
 * RefreshTarget.dispatchSelection, with the target given at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionForwarder implements TreeSelectionListener {

    final RefreshTarget treePanel;

    TreeSelectionForwarder(RefreshTarget treePanel) {
        this.treePanel = treePanel;
    }

    public void valueChanged(TreeSelectionEvent e) {
        RefreshTarget.dispatchSelection(treePanel, e);
    }
}
