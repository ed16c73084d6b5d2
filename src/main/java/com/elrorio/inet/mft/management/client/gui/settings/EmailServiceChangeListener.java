/*
 * Forwards each change event to EmailServicePanel.updateRanges, passing the panel it was built
 * with; the event's contents are never inspected.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class EmailServiceChangeListener implements ChangeListener {

    final EmailServicePanel panel;

    EmailServiceChangeListener(EmailServicePanel panel) {
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent e) {
        EmailServicePanel.updateRanges(panel);
    }
}
