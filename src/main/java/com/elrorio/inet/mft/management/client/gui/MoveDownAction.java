/*
 * Moves a table's selected row one place down and keeps the moved row selected. The table's model
 * must implement RowList, which performs the move and returns the row's new index. When built with
 * listening set, the action tracks the table's selection and is enabled only when a row other than
 * the last is selected.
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

public final class MoveDownAction extends ContextAction implements ListSelectionListener {

    private static final String name = decodeString(decodeChars(""));

    private static final String description = decodeString(decodeChars(""));

    private final JTable table;
    private final RowList rows;


    public MoveDownAction(EventContext context, JTable table) {
        // With listening off, this class never changes the enabled state.
        this(context, table, false);
    }

    public MoveDownAction(EventContext context, JTable table, boolean listening) {
        super(context, name, description);

        Assert.notNull(table);
        this.table = table;
        this.rows = (RowList)this.table.getModel();

        if (listening) {
            this.table.getSelectionModel().addListSelectionListener(this);
            // Sets the initial state so the action is correct before the first selection change.
            updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();

        int moveDown = rows.moveDown(selectedRow);

        // Selecting the returned index lets repeated presses keep moving the same row. With
        // listening on, this change also re-runs updateEnabled, which disables the action once the
        // row reaches the bottom.
        table.getSelectionModel().setSelectionInterval(moveDown, moveDown);
    }

    public void valueChanged(ListSelectionEvent e) {
        updateEnabled();
    }

    private void updateEnabled() {
        int selectedRow = table.getSelectedRow();
        // Example: with 5 rows, selections 0 to 3 enable the action, while row 4 or no selection
        // (-1) disable it. An empty table always disables it because -1 fails the first test.
        setEnabled(selectedRow != -1 && selectedRow < table.getRowCount() - 1);
    }
// Decodes an obfuscated string constant.
private static char[] decodeChars(String input){char[] c=input.toCharArray();if(c.length==1){c[0]=(char)(c[0]^78);}return c;}
private static String decodeString(char[] c1){int n=c1.length;for(int i=0;n>i;i++){switch(i%5){case 0:c1[i]=(char)(c1[i]^81);break;case 1:c1[i]=(char)(c1[i]^92);break;case 2:c1[i]=(char)(c1[i]^117);break;case 3:c1[i]=(char)(c1[i]^47);break;default:c1[i]=(char)(c1[i]^78);}}return new String(c1).intern();}

}
