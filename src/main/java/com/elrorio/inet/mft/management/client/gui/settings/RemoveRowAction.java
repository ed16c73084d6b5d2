/*
 * Removes the selected row of a table backed by a StringListTableModel, after asking the user to
 * confirm with the removed text. The row is taken out before the confirmation is shown and is put
 * back at the same index if the user declines. A declined removal therefore restores the list,
 * though the table still receives two data-change events.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Remove row action.
 */
final class RemoveRowAction extends ContextAction {

    /**
     * Table whose selected row is removed; its model must be a StringListTableModel.
     */
    private final JTable table;

    /**
     * Texts for the action and for the confirmation, looked up by index and built once when the
     * class loads.
     */
    private static final String[] strings = new String[] {
        decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
    };

    /**
     * The first two entries of the text table go to ContextAction; a null table is rejected by
     * Assert.notNull before it is stored.
     */
    public RemoveRowAction(EventContext context, JTable tableToAlter) {
        super(context, strings[0], strings[1]);

        Assert.notNull(tableToAlter);
        table = tableToAlter;
    }

    /**
     * Does nothing when no row is selected, since getSelectedRow then returns -1. The selected
     * index is a view index used directly on the model, which matches only while the table is
     * neither sorted nor filtered.
     */
    public void actionPerformed(ActionEvent e) {
        int rowIndex = table.getSelectedRow();
        if (rowIndex == -1) {
            return;
        }

        StringListTableModel tableModel = (StringListTableModel) table.getModel();
        String removedRow = tableModel.removeRow(rowIndex);

        // the row is put back if the removal is not confirmed
        if (!confirmRemoval(removedRow)) {
            tableModel.insertRow(rowIndex, removedRow);
        }
    }

    /**
     * The confirmation's answer decides whether the row stays removed; the removed string is
     * passed to show.
     */
    private boolean confirmRemoval(String removedRow) {
        return (new Confirmation(this.context, strings[3], strings[2])).show(removedRow);
    }

    /**
     * A one-character input has its character XORed with 73 first; input of any other length
     * passes through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 73;
        return chars;
    }

    /**
     * XORs each character in place with the constant for its offset modulo 5 and interns the
     * result. For example, offset 8 gives 8 % 5 = 3 and uses 53.
     */
    private static String decode(char[] chars) {
        int max = chars.length;
        for (int offset = 0; offset < max; offset++) {
            switch(offset % 5) {
            case 0:
                chars[offset] ^= 55;
                break;
            case 1:
                chars[offset] ^= 87;
                break;
            case 2:
                chars[offset] ^= 80;
                break;
            case 3:
                chars[offset] ^= 53;
                break;
            default:
                chars[offset] ^= 73;
            }
        }

        return new String(chars).intern();
    }
}
