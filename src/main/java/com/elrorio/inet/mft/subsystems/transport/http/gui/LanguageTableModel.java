/*
 * Shows a Properties object as a two-column table of keys and values, with the keys sorted and
 * only the values editable. Edits are written straight into the held Properties, so the caller of
 * get sees them. Column headers are read from Resources.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class LanguageTableModel extends AbstractTableModel {
    /**
     * resourceKeys is static, so it is initialised at class load, before this instance field,
     * although it is declared below it.
     */
    private final Resources resources = new Resources(resourceKeys[2]);
    private final List<String> keys = CollectionTools.newLinkedList();

    private static final String[] resourceKeys = {unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))

    };

    private Properties properties;

    /**
     * Replaces the backing Properties and rebuilds the sorted key list, then tells listeners that
     * all rows changed.
     */
    public void set(Properties properties) {
        int i = HttpConfigurationPanel.counter;
        this.properties = properties;
        keys.clear();
        for (Object key : properties.keySet()) {
            keys.add(key.toString());
            if (i != 0) {
                break;
            }
        }
        Collections.sort(keys);
        fireTableDataChanged();
    }

    public Properties get() {
        return properties;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int i) {
        // Builds the header's resource key from two fixed key parts around the column index.
        return resources.getString(resourceKeys[1] + i + resourceKeys[0]);
    }

    public int getRowCount() {
        return keys.size();
    }

    /**
     * Rows index the sorted key list, and column 1 looks the value up live in properties; any
     * other column throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int i, int i1) {
        String key = (String) keys.get(i);
        switch (i1) {
            case 0:
                return key;
            case 1:
                return properties.getProperty(key);
        }
        throw new IndexOutOfBoundsException();
    }

    public void setValueAt(Object obj, int i, int i1) {
        String key = keys.get(i);
        // Stores the edited value's string form under the row's key; the key list does not change,
        // so row order stays stable.
        properties.setProperty(key, obj.toString());
        fireTableCellUpdated(i, i1);
    }

    public boolean isCellEditable(int i, int i1) {
        return i1 == 1;
    }

    public Class getColumnClass(int i) {
        return String.class;
    }

    private static char[] toCharArrayMasked(String value) {
        char[] valueAsCharArray = value.toCharArray();
        if (valueAsCharArray.length == 1) {
            valueAsCharArray[0] ^= 32;
        }
        return valueAsCharArray;
    }

    /**
     * XORs each character with a key that cycles every five positions and interns the result.
     */
    private static String unmaskToString(char[] maskedValue) {
        for (int index = 0, length = maskedValue.length; index < length; index++) {
            maskedValue[index] ^= (index % 5) == 0 ? 25 : (index % 5) == 1 ? 56 : (index % 5) == 2 ? 34 : (index % 5) == 3 ? 67 : 32;
        }
        return new String(maskedValue).intern();
    }
}
