/*
 * Mouse listener that calls ListSelectionDialog.accept on its owner dialog when a click count
 * reaches two or more, so triple clicks also accept.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickAdapter extends MouseAdapter {
    final ListSelectionDialog owner;

    DoubleClickAdapter(ListSelectionDialog owner) {
        this.owner=owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() >= 2) {
            ListSelectionDialog.accept(owner);
        }
    }
}
