package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

/**
 * The texts of a profile, one row per key in key order: the key and its value, which can be edited. No profile
 * (null) shows no rows.
 */
public final class ProfileTableModel extends AbstractTableModel {

    private final EventContext context;
    private Properties properties = new Properties();
    private final List keys = new ArrayList();

    public ProfileTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties != null ? properties : new Properties();
        keys.clear();
        keys.addAll(this.properties.stringPropertyNames());
        Collections.sort(keys);
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return keys.size();
    }

    public Object getValueAt(int row, int column) {
        String key = (String) keys.get(row);
        switch (column) {
        case 0:
            return key;
        case 1:
            return properties.getProperty(key);
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    public void setValueAt(Object value, int row, int column) {
        properties.setProperty((String) keys.get(row), value == null ? "" : value.toString());
        fireTableCellUpdated(row, column);
    }
}
