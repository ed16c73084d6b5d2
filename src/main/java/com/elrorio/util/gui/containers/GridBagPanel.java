package com.elrorio.util.gui.containers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that lays its components out in lines: a label, a field and an optional button per line.
 */
public class GridBagPanel extends JPanel {
    private static final int GAP = 5;

    private int line;
    private boolean useFill;

    public GridBagPanel() {
        super(new GridBagLayout());
        useFill = true;
    }

    public void setUseFill(boolean useFill) {
        this.useFill = useFill;
    }

    public void addLine(JComponent component) {
        GridBagConstraints constraints = createConstraints(0);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        add(component, constraints);
        ++line;
    }

    public void addLine(JComponent label, JComponent field) {
        addLine(label, field, null);
    }

    public void addLine(JComponent label, JComponent field, JComponent button) {
        if (label instanceof JLabel) {
            ((JLabel) label).setLabelFor(field);
        }
        add(label, createConstraints(0));
        GridBagConstraints constraints = createConstraints(1);
        constraints.weightx = 1.0;
        if (useFill) {
            constraints.fill = GridBagConstraints.HORIZONTAL;
        }
        if (button == null) {
            constraints.gridwidth = GridBagConstraints.REMAINDER;
        }
        add(field, constraints);
        if (button != null) {
            add(button, createConstraints(2));
        }
        ++line;
    }

    private GridBagConstraints createConstraints(int column) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = line;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(line > 0 ? GAP : 0, column > 0 ? GAP * 2 : 0, 0, 0);
        return constraints;
    }
}
