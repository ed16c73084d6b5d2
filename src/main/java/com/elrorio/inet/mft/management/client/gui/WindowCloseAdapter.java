package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the account template dialog's window cancels it.
 */
class WindowCloseAdapter extends WindowAdapter {
    final AccountManagerPresenter owner;

    WindowCloseAdapter(AccountManagerPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AccountManagerPresenter.cancelFrom(owner);
    }
}
