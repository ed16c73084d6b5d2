package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Moves the selected (or all) accounts of one list of the account selection panel to the other list; the moved
 * accounts are added to the target side's set and removed from the source side's set.
 */
final class MoveAccountsAction extends AbstractAction {

    private final Set sourceSelection;
    private final JList sourceList;
    private final Set targetSelection;
    private final JList targetList;
    private final boolean all;

    public MoveAccountsAction(String name, Set sourceSelection, JList sourceList, Set targetSelection,
                              JList targetList, boolean all) {
        super(name);
        this.sourceSelection = sourceSelection;
        this.sourceList = sourceList;
        this.targetSelection = targetSelection;
        this.targetList = targetList;
        this.all = all;
    }

    public void actionPerformed(ActionEvent event) {
        List source = elements(sourceList.getModel());
        List moved = new ArrayList();
        for (int i = 0; i < source.size(); i++) {
            if (all || sourceList.isSelectedIndex(i)) {
                moved.add(source.get(i));
            }
        }
        if (moved.isEmpty()) {
            return;
        }
        source.removeAll(moved);
        List target = elements(targetList.getModel());
        target.addAll(moved);
        sourceSelection.removeAll(moved);
        targetSelection.addAll(moved);
        sourceList.setListData(source.toArray());
        targetList.setListData(target.toArray());
    }

    private static List elements(ListModel model) {
        List list = new ArrayList();
        for (int i = 0; i < model.getSize(); i++) {
            list.add(model.getElementAt(i));
        }
        return list;
    }
}
