/*
 * Adapts a list of form elements to a four-column Swing table showing name, localized type label,
 * value text and a localized required/optional text. Each cell lookup sends the row's element
 * through accept(this), and the matching visit overload returns a pair of type label and value;
 * multi-valued elements get their values joined into one string. The mutators change the backing
 * list and fire a full table-data-changed event. moveUp and moveDown return the row's new
 * position. If visiting throws, the row falls back to the label from strings[0] and an empty
 * value.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ElementsTableModel extends AbstractTableModel implements TextElement.Visitor, MemoElement.Visitor, DropdownElement.Visitor, MultiselectElement.Visitor, RadioElement.Visitor {

    private final Resources resources = new Resources(strings[2]);
    /**
     * Rows in display order; get() and set(array) copy to and from this list, so callers never
     * hold a reference to it.
     */
    private final List<FormElement> rows = CollectionTools.newLinkedList();

    /**
     * Returns a new array each call, so changes to it do not reach the table.
     */
    public FormElement[] get() {
        return rows.toArray(new FormElement[rows.size()]);
    }

    /**
     * Replaces all rows and fires a single change event for the whole table.
     */
    public void set(FormElement[] cols) {
        rows.clear();
        rows.addAll(CollectionTools.list(cols));
        fireTableDataChanged();
    }

    /**
     * A bad index throws IndexOutOfBoundsException from the list.
     */
    public FormElement get(int index) {
        return rows.get(index);
    }

    public void add(FormElement col) {
        rows.add(col);
        fireTableDataChanged();
    }

    public void set(FormElement col, int index) {
        rows.set(index, col);
        fireTableDataChanged();
    }

    public void remove(int index) {
        rows.remove(index);
        fireTableDataChanged();
    }

    /**
     * Removes the row and reinserts it one slot higher, so index 3 becomes 2. At index 0 nothing
     * moves, no event fires and 0 is returned.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int up = index - 1;
            rows.add(up, rows.remove(index));
            fireTableDataChanged();
            return up;
        } else
            return index;
    }

    /**
     * For [A,B,C] with index 1, removal gives [A,C] and inserting at 2 gives [A,C,B], returning 2;
     * the last row stays put and no event fires.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int down = index + 1;
            rows.add(down, rows.remove(index));
            fireTableDataChanged();
            return down;
        } else
            return index;
    }

    /**
     * Must match the cases handled in getValueAt.
     */
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int colIndex) {
        return resources.getString(strings[6] + colIndex + strings[5]);
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * The visitor pair is computed for every cell, even for columns 0 and 3 that do not use it;
     * any column above 3 throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int col) {
        FormElement element = rows.get(row);
        Pair<String, String> values = getElementValues(element);
        switch (col) {
            case 0:
                return element.getName();
            case 1:
                return values.getFirst();
            case 2:
                return values.getSecond();
            case 3:
                // The required column shows localized text from key strings[10] or strings[9]
                // rather than a Boolean, so it renders as plain text.
                return element.isRequired() ? resources.getString(strings[10]) : resources.getString(strings[9]);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Single-valued kind: the type label plus the element's own value.
     */
    public Pair<String, String> visit(TextElement element) {
        return Pair.pair(resources.getString(strings[1]), element.getValue());
    }

    public Pair<String, String> visit(MemoElement element) {
        return Pair.pair(resources.getString(strings[8]), element.getValue());
    }

    public Pair<String, String> visit(DropdownElement element) {
        // List kinds have several values, so StringTools.combine folds them into one cell string.
        return Pair.pair(resources.getString(strings[4]), StringTools.combine("", element.getValues()));
    }

    public Pair<String, String> visit(MultiselectElement element) {
        return Pair.pair(resources.getString(strings[7]), StringTools.combine("", element.getValues()));
    }

    public Pair<String, String> visit(RadioElement element) {
        return Pair.pair(resources.getString(strings[3]), StringTools.combine("", element.getValues()));
    }

    @SuppressWarnings("unchecked")
    private Pair<String, String> getElementValues(FormElement element) {
        try {
            return (Pair<String, String>) element.accept(this);
        } catch (Exception e) {
            return Pair.pair(resources.getString(strings[0]), "");
        }
    }

    /**
     * Same scheme as unscramble elsewhere, with its own five keys picked by index mod 5; index 6,
     * for example, uses key 69.
     */
    private static String unscramble(char[] encoded) {
        char[] decoded = new char[encoded.length];
        int length = decoded.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 67;
                    break;
                }
                case 1: {
                    key = 69;
                    break;
                }
                case 2: {
                    key = 63;
                    break;
                }
                case 3: {
                    key = 61;
                    break;
                }
                default: {
                    key = 13;
                    break;
                }
            }
            decoded[i] = (char) (encoded[i] ^ key);
        }
        return new String(decoded).intern();
    }

    /**
     * A one-character input is XORed with 13 before unscramble applies key 67 to it; inputs of any
     * other length pass through unchanged.
     */
    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 13;
        }
        return chars;
    }

    // Resource keys, decoded when the class loads
    private static final String[] strings = {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

}
