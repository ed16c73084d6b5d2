/*
 * Holds the reports shown in the panel's table and maps each report to four columns: name,
 * formatted date, description and a status text. The panel reads and edits rows through get, set,
 * add and remove. Every change fires a full table-data-changed event, so the view redraws all
 * rows. Column headers come from a Resources bundle, with keys built from the static labels array.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ReportsTableModel extends AbstractTableModel {
    /**
     * Entries 0 and 1 surround the column number in header keys, entry 2 is the status text for
     * failed reports, and entry 3 names the bundle.
     */
    private static final String[] labels = {
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
    };
    /**
     * Pattern used to turn each report's date into the text of column 1.
     */
    private static final String DATE_FORMAT_PATTERN = decodeXorString(toXorChars(""));
//----------------------------------------------------------------------------------------------------------------------
    private final Resources resources;
//----------------------------------------------------------------------------------------------------------------------
    private final List<Report> rows;
//----------------------------------------------------------------------------------------------------------------------
    public ReportsTableModel() {
        resources = new Resources(labels[3]);

        rows = CollectionTools.newList();
    }
//----------------------------------------------------------------------------------------------------------------------
    public Report[] get() {
        // Copies the rows into a new array with exactly the same size as the list.
        return rows.toArray(new Report[rows.size()]);
    }
//----------------------------------------------------------------------------------------------------------------------
    public void set(Report[] reports) {
        // Clears the list, then refills it, so the table shows exactly the given reports in array
        // order.
        rows.clear();
        rows.addAll(CollectionTools.list(reports));
        fireTableDataChanged();
    }
//----------------------------------------------------------------------------------------------------------------------
    public Report get(int index) {
        return rows.get(index);
    }
//----------------------------------------------------------------------------------------------------------------------
    public void add(Report report) {
        Assert.notNull(report);
        rows.add(report);
        fireTableDataChanged();
    }
//----------------------------------------------------------------------------------------------------------------------
    public void set(Report report, int index) {
        Assert.notNull(report);
        // Replaces one row in place; an index outside 0..size-1 makes List.set throw
        // IndexOutOfBoundsException.
        rows.set(index, report);
        fireTableDataChanged();
    }
//----------------------------------------------------------------------------------------------------------------------
    public void remove(int index) {
        // Removes by position, so every later row moves up by one.
        rows.remove(index);
        fireTableDataChanged();
    }
//----------------------------------------------------------------------------------------------------------------------
    public int getColumnCount() {
        // Must match the cases in getValueAt, which throws for any other column number.
        return 4;
    }
//----------------------------------------------------------------------------------------------------------------------
    public int getRowCount() {
        return rows.size();
    }
//----------------------------------------------------------------------------------------------------------------------
    public Object getValueAt(int row, int col) {
        Report current = get(row);
        switch (col) {
            case 0: return current.getName();
            // A new SimpleDateFormat is built on each call, because that class is not thread-safe
            // and a shared instance would need guarding.
            case 1: return new SimpleDateFormat(DATE_FORMAT_PATTERN).format(current.getDate());
            case 2: return current.getDescription();
            case 3: return getStatus(current);
            default:
                throw new IndexOutOfBoundsException();
        }
    }
//----------------------------------------------------------------------------------------------------------------------
    @Override
    public String getColumnName(int col) {
        // The key is built from the column number; for example, column 2 gives labels[0] + "2" +
        // labels[1].
        return resources.getString(labels[0] + col + labels[1]);
    }
//----------------------------------------------------------------------------------------------------------------------
    private String getStatus(Report report) {
        // A report with a valid error message shows labels[2]; any other report shows its
        // completeness number as text, so 75 becomes "75".
        if (StringTools.isValidString(report.getErrorMessage())) return labels[2];
        else return report.getCompletenessPercents() + "";
    }
    /**
     * Same scheme as in ReportsPanel, but with this class's own constants.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x64;
        return chars;
    }
    /**
     * XORs each char in place with one of five keys chosen by position modulo 5, then returns the
     * interned string.
     */
    private static String decodeXorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {

            int key =
                (i % 5 == 0) ? 126:
                (i % 5 == 1) ? 52:
                (i % 5 == 2) ? 31:
                (i % 5 == 3) ? 12: 100;

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
