package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The account list's button that copies the selected account.
 */
class ResetButtonListener implements ActionListener {
    final AccountListPanel panel;

    ResetButtonListener(AccountListPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        AccountListPanel.runCopy(panel);
    }
}
