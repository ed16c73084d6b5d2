package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertFalse;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;

import javax.swing.JTable;

import org.junit.Test;

public class TemplateSelectionListener2Test {

    @Test
    public void clearingTheSelectionDisablesTheActions() {
        CommonEventContext context = new CommonEventContext();
        AccountTemplateTableModel model = new AccountTemplateTableModel(context);
        model.addTemplate(new AccountTemplate("staff", new VirtualFileDescriptor[0]));
        TemplateTablePanel panel = new TemplateTablePanel(context, "domain", model);
        JTable table = TemplateTablePanel.getTable(panel);
        table.setRowSelectionInterval(0, 0);
        table.clearSelection();
        assertFalse(TemplateTablePanel.getEditAction(panel).isEnabled());
        assertFalse(TemplateTablePanel.getRemoveAction(panel).isEnabled());
    }
}
