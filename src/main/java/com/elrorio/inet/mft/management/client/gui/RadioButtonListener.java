/*
 * Passes each clicked radio button, with the FileSourcePanel it belongs to, to
 * FileSourcePanel.updateEnabledStateFor; the event source must be a JRadioButton or the cast
 * fails.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioButtonListener
    implements ActionListener
{

    final FileSourcePanel panel;

    RadioButtonListener(FileSourcePanel filesourcepanel)
    {
        super();
        panel = filesourcepanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        FileSourcePanel.updateEnabledStateFor(panel, (JRadioButton)actionevent.getSource());
    }
}
