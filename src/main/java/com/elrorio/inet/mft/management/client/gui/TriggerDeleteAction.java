package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

/**
 * The "remove" button of a domain's triggers page: after a confirmation the selected trigger leaves the table
 * (the server gets the change with the page's apply button).
 */
final class TriggerDeleteAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";
    private static final String confirmTitle = "";
    private static final String confirmMessage = "";

    private final JTable table;

    public TriggerDeleteAction(EventContext context, JTable table) {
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
        List triggers = new ArrayList(Arrays.asList(model.getTriggers()));
        Trigger trigger = (Trigger) triggers.get(row);
        if (!new Confirmation(context, confirmTitle, confirmMessage).show(trigger.getName())) {
            return;
        }
        triggers.remove(row);
        model.setTriggers((Trigger[]) triggers.toArray(new Trigger[triggers.size()]));
    }
}
