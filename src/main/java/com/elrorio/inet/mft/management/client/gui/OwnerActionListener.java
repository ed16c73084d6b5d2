package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The account template dialog's variables button: lets the user pick a variable for the focused field.
 */
class OwnerActionListener implements ActionListener {
    final AccountManagerPresenter owner;

    OwnerActionListener(AccountManagerPresenter owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        AccountManagerPresenter.selectVariableFrom(owner);
    }
}
