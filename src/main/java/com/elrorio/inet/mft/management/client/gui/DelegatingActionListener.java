/*
 * Forwards every action event to AccountManagerPresenter.confirmFrom with the presenter given at
 * construction, ignoring the event's own contents.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {

    final AccountManagerPresenter panel;

    DelegatingActionListener(AccountManagerPresenter panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        AccountManagerPresenter.confirmFrom(panel);
    }
}
