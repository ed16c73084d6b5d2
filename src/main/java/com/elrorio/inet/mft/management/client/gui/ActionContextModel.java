package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The ordered workflow actions of a trigger, one row each, showing the action's class.
 */
final class ActionContextModel extends AbstractTableModel implements RowList {

    private final EventContext context;
    private final List contexts;

    public ActionContextModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        contexts = new ArrayList();
    }

    public ActionContext[] getContexts() {
        return (ActionContext[]) contexts.toArray(new ActionContext[contexts.size()]);
    }

    public void setContexts(ActionContext[] contexts) {
        this.contexts.clear();
        this.contexts.addAll(Arrays.asList(contexts));
        fireTableDataChanged();
    }

    public ActionContext getActionContext(int index) {
        return (ActionContext) contexts.get(index);
    }

    public void addContext(ActionContext actionContext) {
        Assert.notNull(actionContext);
        contexts.add(actionContext);
        fireTableDataChanged();
    }

    public void setRowContext(int index, ActionContext actionContext) {
        Assert.notNull(actionContext);
        contexts.set(index, actionContext);
        fireTableDataChanged();
    }

    public void removeRow(int index) {
        contexts.remove(index);
        fireTableDataChanged();
    }

    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            contexts.add(newIndex, contexts.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            contexts.add(newIndex, contexts.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        return contexts.size();
    }

    public Class getColumnClass(int column) {
        return Class.class;
    }

    public Object getValueAt(int row, int column) {
        ActionContext actionContext = (ActionContext) contexts.get(row);
        switch (column) {
        case 0:
            return actionContext.getActionClass();
        default:
            throw new IndexOutOfBoundsException();
        }
    }
}
