/*
 * Swing action that removes the selected row of a table whose model is an ActionContextModel,
 * after the user confirms. The confirmation names the row's action by its simple class name with
 * display replacements applied. Nothing changes when no row is selected or the user declines.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveRowAction extends ContextAction {

    private static final String actionName;

    private static final String actionDescription;

    private static final String confirmTitle;

    private static final String confirmMessage;

    private final JTable table;

    /**
     * Regular expressions and their replacements for getActionName: entry 1 is replaced by entry 3
     * first, then entry 0 by entry 2.
     */
    private static final String[] strings;
    static {
        String[] strs = new String[4];
        confirmMessage
                = xorDecode(toXorChars(""));
        confirmTitle
                = xorDecode(toXorChars(""));
        actionName = xorDecode(toXorChars(""));
        actionDescription = xorDecode(toXorChars(""));
        strs[0] = xorDecode(toXorChars(""));
        strs[1] = xorDecode(toXorChars(""));
        strs[2] = xorDecode(toXorChars(""));
        strs[3] = xorDecode(toXorChars(""));
        strings = strs;
    }

    public RemoveRowAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The table's model must be an ActionContextModel, or this cast throws ClassCastException.
        ActionContextModel model = (ActionContextModel) table.getModel();
        if (confirmRemoval(model.getActionContext(row))) {
            model.removeRow(row);
        }
    }

    private boolean confirmRemoval(ActionContext context) {
        // this.context is the inherited EventContext; the parameter named context is the row's
        // ActionContext and shadows it.
        return new Confirmation(this.context, confirmTitle, confirmMessage)
                .show(getActionName(context));
    }

    // Simple class name of the action with the display replacements applied
    private String getActionName(ActionContext context) {
        // For com.x.CopyAction, the substring after the last dot is CopyAction; a name without a
        // dot gives -1 + 1 = 0 and stays whole. replaceAll treats the table entries as regular
        // expressions, and the second replacement works on the result of the first.
        String name = context.getActionClass().getName();
        return name.substring(name.lastIndexOf('.') + 1)
                .replaceAll(strings[1], strings[3])
                .replaceAll(strings[0], strings[2]);
    }

    /**
     * Only a one-character input gets this extra XOR with 0x6c before decoding.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // Decodes an encoded string constant in place with a repeating five-value XOR key
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x69 : i % 5 == 1 ? 0x46 : i % 5 == 2 ? 0x7e : i % 5 == 3 ? 0x2d : 0x6c;
        }
        return new String(chars).intern();
    }
}
