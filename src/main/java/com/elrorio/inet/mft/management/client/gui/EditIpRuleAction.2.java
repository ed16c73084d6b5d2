package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction extends ContextAction {

    private static final String actionName;
    private static final String actionDescription;

    private static final String notificationTitle;
    private static final String notificationMessage = decodeString(decodeChars(""));

    private JTable table;

    static {
        notificationTitle = decodeString(decodeChars(""));
        actionDescription = decodeString(decodeChars(""));
        actionName = decodeString(decodeChars(""));
    }

    public EditIpRuleAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int mode = SharedState.mode;
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        IPAccessRuleTableModel model = (IPAccessRuleTableModel)table.getModel();
        IPAccessRule rule = model.getRule(selectedRow);
        IpRuleDialog dialog = new IpRuleDialog(context, rule);
        IPAccessRule updatedRule;
        // Show the dialog again while the edited rule duplicates another rule in the table
        do {
            if (showDialogAndCheckCanceled(dialog)) {
                return;
            }
            updatedRule = dialog.getRule();
            if (rule.equals(updatedRule) || !model.containsRule(updatedRule)) {
                break;
            }
            new Notification(context, notificationTitle, notificationMessage, 0)
                    .show(updatedRule.getAddressMask());
        } while (mode == 0);
        model.setRule(selectedRow, updatedRule);
    }

    private boolean showDialogAndCheckCanceled(IpRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
