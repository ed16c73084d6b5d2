package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Adds a new IP access rule to the table of a domain's IP rules page (IPAccessRulesPanel); the rule is asked for in
 * an IPAccessRuleDialog, which opens again while the rule's address is already in the table.
 */
final class CopyAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";
    private static final String title = "";
    private static final String message = "";

    private final JTable table;

    public CopyAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    @Override public void actionPerformed(ActionEvent ignore) {
        IPAccessRuleTableModel model = (IPAccessRuleTableModel) table.getModel();
        IPAccessRuleDialog dialog = new IPAccessRuleDialog(context);
        IPAccessRule rule;
        while (true) {
            dialog.setVisible(true);
            dialog.dispose();
            if (dialog.isCanceled()) {
                return;
            }
            rule = dialog.getRule();
            if (!model.containsRule(rule)) {
                break;
            }
            new Notification(context, title, message, 0).show(rule.getAddressMask());
        }
        model.addRule(rule);
        int row = model.getRowCount() - 1;
        table.getSelectionModel().setSelectionInterval(row, row);
    }
}
