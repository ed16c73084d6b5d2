/*
 * A Swing table model that holds an ordered list of Form objects and shows each one as a row with
 * a name and an enabled-state text. Every mutation fires fireTableDataChanged, so any attached
 * table refreshes completely. moveUp and moveDown return the index where the row ended up, so the
 * caller can reselect it. Column headers and state texts come from a Resources bundle.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FormsTableModel extends AbstractTableModel {

    private final Resources resources;

    /**
     * The list order is the display order, and row indices used by the other methods are positions
     * in this list.
     */
    private final List<Form> rows;

    public FormsTableModel() {
        super();

        resources = new Resources(tableModelStrings[0]);
        rows = CollectionTools.newLinkedList();
    }

    /**
     * Returns a fresh array. Replacing entries in it does not change the model, although the Form
     * objects themselves are shared.
     */
    public Form[] get() {
        return rows.toArray(new Form[rows.size()]);
    }

    /**
     * Replaces all rows in the given array order and refreshes the table once.
     */
    public void set(Form[] forms) {
        rows.clear();
        rows.addAll(CollectionTools.list(forms));
        fireTableDataChanged();
    }

    public Form get(int index) {
        return rows.get(index);
    }

    public void add(Form form) {
        rows.add(form);
        fireTableDataChanged();
    }

    public void set(Form form, int index) {
        rows.set(index, form);
        fireTableDataChanged();
    }

    public void remove(int index) {
        rows.remove(index);
        fireTableDataChanged();
    }

    /**
     * Removes the row and reinserts it one position earlier. For [A,B,C] with index 2, the list
     * becomes [A,C,B] and the method returns 1. Index 0 returns 0 and fires no event.
     */
    public int moveUp(int index) {
        int newIndex = index;
        if (index > 0) {
            newIndex = index - 1;
            rows.add(newIndex, rows.remove(index));
            fireTableDataChanged();
        }

        return newIndex;
    }

    /**
     * With 3 rows, index 1 gives [A,C,B] and returns 2. Index 2 fails 2 < 2, so it returns 2
     * unchanged and fires no event.
     */
    public int moveDown(int index) {
        int newIndex = index;
        if (index < getRowCount() - 1) {
            newIndex = index + 1;
            rows.add(newIndex, rows.remove(index));
            fireTableDataChanged();
        }

        return newIndex;
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Column 0 shows the form's name. Column 1 picks one of two resource strings by isEnabled. Any
     * other column throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Form form = rows.get(rowIndex);

        switch(columnIndex) {
        case 0:
            return form.getName();
        case 1:
            return form.isEnabled() ? resources.getString(tableModelStrings[2]) : resources.getString(tableModelStrings[1]);
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        // The resource key is built from a prefix, the column index and a suffix, so each column
        // has its own header entry.
        return resources.getString(tableModelStrings[3] + columnIndex + tableModelStrings[4]);
    }


    /**
     * Only a one-character input is XORed with the constant; other inputs are returned as a plain
     * copy.
     */
    private static char[] toXorCharArray(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 6;
        return chars;
    }
    // Decodes a string constant in place with a repeating XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= componentsDecodeKeys[i % componentsDecodeKeys.length];
        }
        return new String(chars).intern();
    }
    /**
     * Declared before tableModelStrings so that it is initialised before that array's initializers
     * call decodeString.
     */
    private static final char[] componentsDecodeKeys = new char[] {
        74, 57, 124, 103, 6
    };
    private static final String[] tableModelStrings = {
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),

    };
}
