/*
 * Keeps the edit, reset, delete and copy buttons of an AccountListPanel enabled only while its
 * account table has a selected row.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabler
    implements ListSelectionListener
{

    final AccountListPanel panel;

    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        // getSelectedRow returns -1 when nothing is selected, which disables all four buttons; any
        // selected row enables them all.
        int i = AccountListPanel.getTable(panel).getSelectedRow();
        AccountListPanel.getEditButton(panel).setEnabled(i != -1);
        AccountListPanel.getResetButton(panel).setEnabled(i != -1);
        AccountListPanel.getDeleteButton(panel).setEnabled(i != -1);
        AccountListPanel.getCopyButton(panel).setEnabled(i != -1);
    }

    SelectionEnabler(AccountListPanel accountlistpanel)
    {
        super();
        panel = accountlistpanel;
    }
}
