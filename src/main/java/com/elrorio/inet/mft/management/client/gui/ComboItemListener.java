package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Applies the cipher filter chosen in FtpConfigurationPanel's filter combo box to its cipher list.
 */
class ComboItemListener implements ItemListener {
    final FtpConfigurationPanel panel;

    ComboItemListener(FtpConfigurationPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            FtpConfigurationPanel.handleCipherFilterChange(panel);
        }
    }
}
