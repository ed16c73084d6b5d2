package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell as text and shows the whole text as its tool tip, for cells too narrow for it.
 */
public class TooltipTableCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String text = value == null ? null : value.toString();
        ((JComponent) component).setToolTipText(text == null || text.length() == 0 ? null : text);
        return component;
    }
}
