package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The account templates of a domain, one row each, showing the template's name.
 */
final class AccountTemplateTableModel extends AbstractTableModel {

    private final EventContext context;
    private final List templates;

    public AccountTemplateTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        templates = new ArrayList();
    }

    public AccountTemplate[] toArray() {
        return (AccountTemplate[]) templates.toArray(new AccountTemplate[templates.size()]);
    }

    public void setTemplates(AccountTemplate[] templates) {
        this.templates.clear();
        this.templates.addAll(Arrays.asList(templates));
        fireTableDataChanged();
    }

    public AccountTemplate getTemplate(int index) {
        return (AccountTemplate) templates.get(index);
    }

    public void addTemplate(AccountTemplate template) {
        Assert.notNull(template);
        templates.add(template);
        fireTableDataChanged();
    }

    public void removeTemplate(int index) {
        templates.remove(index);
        fireTableDataChanged();
    }

    /**
     * Whether a template of the same name is in the list.
     */
    public boolean containsTemplate(AccountTemplate template) {
        for (int i = 0; i < templates.size(); i++) {
            if (getTemplate(i).getName().equals(template.getName())) {
                return true;
            }
        }
        return false;
    }

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        return templates.size();
    }

    public Object getValueAt(int row, int column) {
        AccountTemplate template = (AccountTemplate) templates.get(row);
        switch (column) {
        case 0:
            return template.getName();
        default:
            throw new IndexOutOfBoundsException();
        }
    }
}
