/*
 * Holds a titled grid as a list of column names plus rows of cell objects, which TableFormatter
 * reads through the count and getter methods. The array constructor converts its arrays to lists
 * and honours limitToOneRow.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.List;

/**
 * Class Table provides simple representation of HTML table object model.
 */
public class Table {

    private final String title;
    private final List<String> columnNames;
    private final List<List<Object>> data;

    /**
     * Under limitToOneRow only the first row is converted, so later rows may be null without harm;
     * an empty array gives an empty list.
     */
    private static List<List<Object>> asList(Object[][] data) {
    	List list = CollectionTools.newList();
        for (Object[] d : data) {
            list.add(CollectionTools.list(d));
            if (HtmlMetricsFormatter.limitToOneRow) {
                break;
            }
        }
        return list;
    }

    /**
     * All three arguments must be non-null; the lists are kept as given.
     */
    public Table(String title, List<String> columnNames, List<List<Object>> data) {
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(columnNames);
        this.columnNames = columnNames;
        Assert.notNull(title);
        this.title = title;
    }

    public Table(String title, String[] columnNames, Object[][] data) {
        this(title, CollectionTools.list(columnNames), asList(data));
    }

    public String getTitle() {
        return title;
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    public int getRowCount() {
        return data.size();
    }

    public String getValueAt(int row, int column) {
        List<Object> rowData = data.get(row);
        // A column index at or past the header count yields an empty string without touching the
        // row, so extra cells in a row are ignored. Cells are rendered through toString.
        return column < getColumnCount() ? rowData.get(column).toString() : "";
    }
}
