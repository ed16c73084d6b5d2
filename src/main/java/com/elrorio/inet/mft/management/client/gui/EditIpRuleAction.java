/*
 * Implements an action that edits the IP access rule in the selected row of a table backed by
 * IPAccessRuleTableModel. It opens an IpRuleDialog filled in with that rule. After the dialog
 * closes, it drops the edit on cancel or writes the new rule back to the same row. If the edited
 * rule differs from the original and already exists in the model, a notification shows its address
 * mask and the dialog may open again. Nothing happens when no row is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction extends ContextAction {
    private static final String name = decode(prepare(""));
    private static final String description;
    private static final String title;
    private static final String message = decode(prepare(""));

    /**
     * The table's model must be an IPAccessRuleTableModel, because actionPerformed casts it
     * without checking.
     */
    private JTable table;

    static {
        description = decode(prepare(""));
        title = decode(prepare(""));
    }

    public EditIpRuleAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    @Override public void actionPerformed(ActionEvent ignore) {
        // SharedState.mode is read once before the dialog opens, so a change to it while the
        // dialog is shown does not affect the loop below.
        int mode = SharedState.mode;
        int row = table.getSelectedRow();
        // -1 is JTable's result when no row is selected.
        if (row == -1) {
            return;
        }
        IPAccessRuleTableModel model = (IPAccessRuleTableModel) table.getModel();
        IPAccessRule rule = model.getRule(row);
        IpRuleDialog dialog = new IpRuleDialog(context, rule);
        IPAccessRule newRule;
        // Reopen the dialog while the edited rule clashes with another row.
        do {
            if (showDialog(dialog)) {
                return;
            }
            newRule = dialog.getRule();
            // An unchanged rule is accepted even though the model contains it, because the match
            // is its own row.
            if (rule.equals(newRule) || !model.containsRule(newRule)) {
                break;
            }
            new Notification(context, title, message, 0).show(newRule.getAddressMask());
        } while (mode == 0);
        model.setRule(row, newRule);
    }

    /**
     * Shows the dialog, which blocks here if it is modal, then disposes it. Returns true on
     * cancel; getRule is still read from the dialog after disposal.
     */
    private boolean showDialog(IpRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        // A one-character input gets an extra XOR on its only char before decode applies the
        // positional key; other lengths pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
