package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// Refreshes the owner's template selector whenever the combo box selection changes.
class ComboBoxItemListener
    implements ItemListener
{
    final FunctionComboPanel owner;

    ComboBoxItemListener(FunctionComboPanel fcp)
    {
        owner = fcp;
    }

    public void itemStateChanged(ItemEvent e)
    {
        AccountTemplateSelector.refresh(owner.owner);
    }
}
