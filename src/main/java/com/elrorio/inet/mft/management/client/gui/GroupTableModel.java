/*
 * Single-column table model over an ordered list of Group objects, where row i is the i-th group
 * and the column shows its name. Every mutator changes the list and then fires
 * fireTableDataChanged so attached tables redraw. moveUp and moveDown return the row where the
 * group ends up. Column headers are resolved as string resources through the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class GroupTableModel extends AbstractTableModel implements RowList {

    /**
     * The array's length fixes the column count, and each entry is a resource key rather than
     * display text.
     */
    private static final String columnNames[] = new String[] { unscramble(toScrambledChars("")) };

    private final EventContext context;
    private final List groups;

    public GroupTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        groups = new ArrayList();
    }

    public Group[] getGroups() {
        // Returns a new array, so reordering it does not reorder the model.
        return (Group[]) groups.toArray(new Group[groups.size()]);
    }

    public void setGroups(Group[] groups) {
        this.groups.clear();
        this.groups.addAll(Arrays.asList(groups));
        fireTableDataChanged();
    }

    public Group getGroup(int index) {
        return (Group) groups.get(index);
    }

    public void addGroup(Group group) {
        Assert.notNull(group);
        groups.add(group);
        fireTableDataChanged();
    }

    public void setGroup(int index, Group group) {
        Assert.notNull(group);
        groups.set(index, group);
        fireTableDataChanged();
    }

    public void removeGroup(int index) {
        groups.remove(index);
        fireTableDataChanged();
    }

    public boolean containsGroup(Group group) {
        return groups.contains(group);
    }

    /**
     * For index 3, the group is removed and reinserted at 2, and 2 is returned. Index 0 is
     * returned unchanged and no event fires.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            groups.add(newIndex, groups.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    /**
     * With 5 rows, index 4 is returned unchanged and no event fires. Index 1 moves to 2, and 2 is
     * returned.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            groups.add(newIndex, groups.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return groups.size();
    }

    /**
     * Any column other than 0 throws IndexOutOfBoundsException. getColumnCount reports one column,
     * so tables ask only for column 0.
     */
    public Object getValueAt(int row, int column) {
        Group group = (Group) groups.get(row);

        switch (column) {
        case 0:
            return group.getName();
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return new StringResource(context, columnNames[column]).toString();
    }

    private static char[] toScrambledChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 117;
        }
        return cs;
    }

    private static String unscramble(char[] cs) {
        for (int i = 0, cs1Length = cs.length; i < cs1Length; i++)
            cs[i] ^= (char) (i % 5 == 0 ? 51 : i % 5 == 1 ? 84 : i % 5 == 2 ? 77 : i % 5 == 3 ? 45 : 117);
        return new String(cs).intern();
    }
}
