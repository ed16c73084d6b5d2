package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list of values, each with a check box; {@link SelectableListListener} lets the user check them.
 */
public class SelectableList<T> extends JList {
    private final DefaultListModel elements;
    private Class<?> valueType;

    public SelectableList(Object[] values, boolean selected) {
        elements = new DefaultListModel();
        setModel(elements);
        setCellRenderer(new CheckBoxRenderer());
        set(values, selected);
    }

    /**
     * Replaces the values of the list.
     */
    public void set(Object[] values, boolean selected) {
        rememberType(values);
        elements.clear();
        for (int i = 0; i < values.length; ++i) {
            elements.addElement(new SelectableElement(values[i], selected));
        }
    }

    /**
     * Checks the values that equal one of the given values and unchecks the others.
     */
    public void setSelected(Object[] values) {
        rememberType(values);
        List<Object> checked = Arrays.asList(values);
        for (int i = 0, size = elements.getSize(); i < size; ++i) {
            SelectableElement element = (SelectableElement) elements.getElementAt(i);
            element.setSelected(checked.contains(element.getValue()));
        }
        repaint();
    }

    @SuppressWarnings("unchecked")
    public T[] getSelected() {
        List<Object> values = new ArrayList<Object>();
        Class<?> commonType = null;
        for (int i = 0, size = elements.getSize(); i < size; ++i) {
            SelectableElement element = (SelectableElement) elements.getElementAt(i);
            if (element.isSelected()) {
                Object value = element.getValue();
                values.add(value);
                commonType = commonType(commonType, value);
            }
        }
        Class<?> type = valueType != null ? valueType : commonType != null ? commonType : Object.class;
        return values.toArray((T[]) Array.newInstance(type, values.size()));
    }

    /**
     * Toggles the check mark of the element at the index.
     */
    public void onSelect(int index) {
        if (index < 0 || index >= elements.getSize()) {
            return;
        }
        SelectableElement element = (SelectableElement) elements.getElementAt(index);
        element.setSelected(!element.isSelected());
        repaint(getCellBounds(index, index));
    }

    private void rememberType(Object[] values) {
        Class<?> type = values.getClass().getComponentType();
        if (type != Object.class) {
            valueType = type;
        }
    }

    private static Class<?> commonType(Class<?> type, Object value) {
        if (value == null) {
            return type;
        }
        Class<?> common = type == null ? value.getClass() : type;
        while (!common.isInstance(value)) {
            common = common.getSuperclass();
        }
        return common;
    }

    private static class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            SelectableElement element = (SelectableElement) value;
            setText(element.toString());
            setSelected(element.isSelected());
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            return this;
        }
    }
}
