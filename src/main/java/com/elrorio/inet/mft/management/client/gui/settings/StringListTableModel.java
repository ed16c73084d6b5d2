/*
 * Holds an ordered, mutable list of strings as a one-column Swing table model. It also implements
 * RowList for callers that add, insert, remove, move or look up rows. Every change fires a full
 * data-changed event, so views redraw all rows rather than only the affected one. Column titles
 * are resolved from the key table through a string resource once, in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * String list table model.
 */
final class StringListTableModel extends AbstractTableModel implements RowList {

    /**
     * One key per column; the length of this array fixes the column count.
     */
    private static final String[] COLUMN_NAMES
            = new String[]{
        decode(toChars(""))
    };

    private final String[] columnNames;

    /**
     * Row strings in display order; duplicates and null entries are accepted.
     */
    private final List rows;

    public StringListTableModel(EventContext context, String[] initialData) {
        columnNames = new String[COLUMN_NAMES.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, COLUMN_NAMES[i]).toString();
        }

        rows = new ArrayList();
        setRows(initialData);
    }

    /**
     * Returns a new array on each call, so changes to it do not reach the model.
     */
    public String[] getRows() {
        return (String[]) rows.toArray(new String[rows.size()]);
    }

    /**
     * Replaces all rows and fires one change event. A null array makes Arrays.asList throw, so
     * callers pass an array, possibly empty.
     */
    public void setRows(String[] rows) {
        this.rows.clear();
        this.rows.addAll(Arrays.asList(rows));
        fireTableDataChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
     */
    public String getRow(int index) {
        return (String) rows.get(index);
    }

    public void addRow(String entry) {
        rows.add(entry);
        fireTableDataChanged();
    }

    /**
     * The index may equal the row count to append; rows at or after it shift down by one.
     */
    public void insertRow(int index, String entry) {
        rows.add(index, entry);
        fireTableDataChanged();
    }

    /**
     * Returns the removed string so a caller can reinsert it, as the remove-row action does when a
     * removal is declined.
     */
    public String removeRow(int index) {
        String entry = (String) rows.remove(index);
        fireTableDataChanged();
        return entry;
    }

    public boolean containsRow(String entry) {
        return rows.contains(entry);
    }

    /**
     * Moves the row up one place and returns its new index; at index 0 nothing changes and 0 is
     * returned. For rows a,b,c, moveUp(2) removes c, inserts it at 1 to give a,c,b, and returns 1.
     */
    public int moveUp(int index) {
        if (index > 0) {
            rows.add(index - 1, rows.remove(index));
            index--;
            fireTableDataChanged();
        }

        return index;
    }

    /**
     * The last row stays where it is and its index is returned. For rows a,b,c, moveDown(0) gives
     * b,a,c and returns 1.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            rows.add(index + 1, rows.remove(index));
            index++;
            fireTableDataChanged();
        }

        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Only column 0 exists and any other column index throws; a bad row index throws from getRow
     * first.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        String entry = getRow(rowIndex);

        switch (columnIndex) {
            case 0:
                return entry;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * A one-character input has its character XORed with 21 first; input of any other length
     * passes through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 21;
        return chars;
    }

    /**
     * XORs each character in place with the constant for its offset modulo 5 and interns the
     * result. For example, offset 5 gives 5 % 5 = 0 and uses 110.
     */
    private static String decode(char[] chars) {
        int max = chars.length;
        for (int offset = 0; offset < max; offset++) {
            switch(offset % 5) {
            case 0:
                chars[offset] ^= 110;
                break;
            case 1:
                chars[offset] ^= 61;
                break;
            case 2:
                chars[offset] ^= 46;
                break;
            case 3:
                chars[offset] ^= 35;
                break;
            default:
                chars[offset] ^= 21;
            }
        }

        return new String(chars).intern();
    }
}
