package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The ordered triggers of a domain, one row each: name, event class, enabled, description and the classes of its
 * actions.
 */
final class TriggerTableModel extends AbstractTableModel implements RowList {

    private final EventContext context;
    private final List triggers;

    public TriggerTableModel(EventContext context, Trigger[] triggers) {
        Assert.notNull(context);
        this.context = context;
        this.triggers = new ArrayList(Arrays.asList(triggers));
    }

    public Trigger[] getTriggers() {
        return (Trigger[]) triggers.toArray(new Trigger[triggers.size()]);
    }

    public void setTriggers(Trigger[] triggers) {
        this.triggers.clear();
        this.triggers.addAll(Arrays.asList(triggers));
        fireTableDataChanged();
    }

    public Trigger getTrigger(int index) {
        return (Trigger) triggers.get(index);
    }

    public void add(Trigger trigger) {
        Assert.notNull(trigger);
        triggers.add(trigger);
        fireTableDataChanged();
    }

    /**
     * Whether a trigger of the same name is in the list.
     */
    public boolean contains(Trigger trigger) {
        for (int i = 0; i < triggers.size(); i++) {
            if (getTrigger(i).getName().equals(trigger.getName())) {
                return true;
            }
        }
        return false;
    }

    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            triggers.add(newIndex, triggers.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            triggers.add(newIndex, triggers.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return 5;
    }

    public int getRowCount() {
        return triggers.size();
    }

    public Class getColumnClass(int column) {
        return column == 2 ? Boolean.class : Object.class;
    }

    public Object getValueAt(int row, int column) {
        Trigger trigger = (Trigger) triggers.get(row);
        switch (column) {
        case 0:
            return trigger.getName();
        case 1:
            return trigger.getEventClass();
        case 2:
            return Boolean.valueOf(trigger.isEnabled());
        case 3:
            return trigger.getDescription();
        case 4:
            ActionContext[] contexts = trigger.getContexts();
            Class[] classes = new Class[contexts == null ? 0 : contexts.length];
            for (int i = 0; i < classes.length; i++) {
                classes[i] = contexts[i].getActionClass();
            }
            return classes;
        default:
            throw new IndexOutOfBoundsException();
        }
    }
}
