package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by the column whose header was clicked last; a second click on the
 * same header reverses the order. {@link #modelIndex(int)} maps a shown row to the row of the model.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private final TableModel model;
    private Integer[] viewToModel;
    private int sortColumn;
    private boolean ascending;

    public TableSorter(TableModel model, final JTableHeader header) {
        Assert.notNull(model);
        this.model = model;
        sortColumn = -1;
        ascending = true;
        model.addTableModelListener(this);
        if (header != null) {
            header.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int column = header.columnAtPoint(e.getPoint());
                    if (column >= 0) {
                        sortBy(header.getColumnModel().getColumn(column).getModelIndex());
                    }
                }
            });
        }
    }

    public int modelIndex(int viewIndex) {
        if (viewIndex < 0) {
            return viewIndex;
        }
        return getViewToModel()[viewIndex].intValue();
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelIndex(row), column);
    }

    public void tableChanged(TableModelEvent e) {
        viewToModel = null;
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            sortColumn = -1;
            fireTableStructureChanged();
            return;
        }
        fireTableDataChanged();
    }

    private void sortBy(int column) {
        ascending = column != sortColumn || !ascending;
        sortColumn = column;
        viewToModel = null;
        fireTableDataChanged();
    }

    private Integer[] getViewToModel() {
        if (viewToModel == null || viewToModel.length != model.getRowCount()) {
            Integer[] rows = new Integer[model.getRowCount()];
            for (int i = 0; i < rows.length; ++i) {
                rows[i] = Integer.valueOf(i);
            }
            if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
                Arrays.sort(rows, new RowComparator());
            }
            viewToModel = rows;
        }
        return viewToModel;
    }

    private class RowComparator implements Comparator<Integer> {
        public int compare(Integer row1, Integer row2) {
            int result = compareValues(model.getValueAt(row1.intValue(), sortColumn),
                    model.getValueAt(row2.intValue(), sortColumn));
            return ascending ? result : -result;
        }

        @SuppressWarnings("unchecked")
        private int compareValues(Object value1, Object value2) {
            if (value1 == null || value2 == null) {
                return value1 == value2 ? 0 : value1 == null ? -1 : 1;
            }
            if (value1 instanceof Comparable && value1.getClass() == value2.getClass()) {
                return ((Comparable) value1).compareTo(value2);
            }
            return value1.toString().compareTo(value2.toString());
        }
    }
}
