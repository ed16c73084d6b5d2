/*
 * Moves the selected row of a JTable one place up through the table's RowList model and keeps the
 * selection on the moved row. When built with listenToSelection, it also listens to the selection
 * model and enables itself only when a row other than the first is selected. The two-argument
 * constructor skips that wiring.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveUpAction extends ContextAction implements ListSelectionListener
{

    public MoveUpAction(EventContext context, JTable table)
    {
        this(context, table, false);
    }

    public MoveUpAction(EventContext context, JTable table, boolean listenToSelection)
    {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        // The table's model must implement RowList; any other model makes this cast throw
        // ClassCastException.
        rowList = (RowList)this.table.getModel();
        if(listenToSelection)
        {
            this.table.getSelectionModel().addListSelectionListener(this);
            // Sets the initial enabled state so the action is correct before the first selection
            // event arrives.
            updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent evt)
    {
        int row = table.getSelectedRow();
        // moveUp returns the row's new index, for example 3 becomes 2. That row is then selected,
        // so repeated clicks keep moving the same row.
        int newRow = rowList.moveUp(row);
        table.getSelectionModel().setSelectionInterval(newRow, newRow);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        updateEnabled();
    }

    private void updateEnabled()
    {
        int row = table.getSelectedRow();
        // No selection (-1) and row 0 both disable the action, since the top row cannot move up.
        setEnabled(row != -1 && row > 0);
    }

    /**
     * Only one-character strings are altered, by XOR with a fixed value.
     */
    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x6e;
        return chars;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decodeString(char[] chars)
    {
        // The key cycles with i % 5, so index 7 uses the same key as index 2.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 49;
                break;
            case 1:
                key = 80;
                break;
            case 2:
                key = 66;
                break;
            case 3:
                key = 100;
                break;
            default:
                key = 110;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private final JTable table;
    private final RowList rowList;
    /**
     * name and description are passed to ContextAction as the action's texts and are set once at
     * class load.
     */
    private static final String name;
    private static final String description;

    static 
    {
        name = decodeString(decodeChars(""));
        description = decodeString(decodeChars(""));
    }
}
