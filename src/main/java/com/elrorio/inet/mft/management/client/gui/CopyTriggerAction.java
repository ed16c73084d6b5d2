package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JTable;

/**
 * The "copy" button of a domain's triggers page: the selected trigger is copied into a TriggerWizard, where it gets
 * a name of its own (asked again while the name is taken), and added to the table.
 */
final class CopyTriggerAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";
    private static final String existsTitle = "";
    private static final String existsMessage = "";

    private final JTable table;

    public CopyTriggerAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        TriggerTableModel model = (TriggerTableModel) table.getModel();
        TriggerWizard wizard = new TriggerWizard(context, new Trigger(model.getTrigger(row)), new LinkedList());
        Trigger copy;
        while (true) {
            wizard.setVisible(true);
            wizard.dispose();
            if (wizard.isCanceled()) {
                return;
            }
            copy = wizard.buildTrigger();
            if (!model.contains(copy)) {
                break;
            }
            new Notification(context, existsTitle, existsMessage, 0).show(copy.getName());
        }
        model.add(copy);
    }
}
