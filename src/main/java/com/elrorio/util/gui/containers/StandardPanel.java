package com.elrorio.util.gui.containers;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;

/**
 * A form: one line per input, with its label in the first column, the input in the second and an optional
 * button in the third.
 */
public class StandardPanel extends JPanel {
    private static final int GAP = 5;
    private static final int LABEL_GAP = 12;

    private int line;

    public StandardPanel() {
        super(new GridBagLayout());
    }

    public void addTextField(JLabel label, JComponent field) {
        addTextField(label, field, null);
    }

    public void addTextField(JLabel label, JComponent field, JButton button) {
        addLine(label, field, button, GridBagConstraints.HORIZONTAL, 0.0);
    }

    public void addComboBox(JLabel label, JComponent comboBox) {
        addLine(label, comboBox, null, GridBagConstraints.HORIZONTAL, 0.0);
    }

    public void addComponent(JLabel label, JComponent component) {
        addLine(label, component, null, GridBagConstraints.HORIZONTAL, 0.0);
    }

    public void addSpinner(JLabel label, JSpinner spinner) {
        addLine(label, spinner, null, GridBagConstraints.NONE, 0.0);
    }

    public void addSpinner(JLabel label, JSpinner spinner, JLabel hint, JButton button) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(spinner, constraints);
        constraints.insets = new Insets(0, GAP, 0, 0);
        constraints.weightx = 1.0;
        panel.add(hint, constraints);
        label.setLabelFor(spinner);
        addLine(label, panel, button, GridBagConstraints.HORIZONTAL, 0.0);
    }

    public void addTextArea(JLabel label, JTextArea area) {
        label.setLabelFor(area);
        addLine(label, new JScrollPane(area), null, GridBagConstraints.BOTH, 1.0);
    }

    public void addCheckBox(JCheckBox box) {
        GridBagConstraints constraints = createConstraints(0);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        add(box, constraints);
        ++line;
    }

    public void addCheckBox(JCheckBox box, JComponent field, JButton button) {
        addLine(box, field, button, GridBagConstraints.HORIZONTAL, 0.0);
    }

    public void addLabel(JLabel label) {
        GridBagConstraints constraints = createConstraints(0);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(label, constraints);
        ++line;
    }

    /**
     * Ends the form: the space left below the last line stays empty.
     */
    public void finish() {
        GridBagConstraints constraints = createConstraints(0);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(0, 0, 0, 0);
        add(new JPanel(), constraints);
        ++line;
    }

    public void useEmptyBorder() {
        setBorder(BorderFactory.createEmptyBorder());
    }

    private void addLine(JComponent label, JComponent field, JButton button, int fill, double weighty) {
        if (label instanceof JLabel) {
            ((JLabel) label).setLabelFor(field);
        }
        GridBagConstraints constraints = createConstraints(0);
        if (weighty > 0.0) {
            constraints.anchor = GridBagConstraints.NORTHWEST;
        }
        add(label, constraints);
        constraints = createConstraints(1);
        constraints.weightx = 1.0;
        constraints.weighty = weighty;
        constraints.fill = fill;
        if (button == null) {
            constraints.gridwidth = GridBagConstraints.REMAINDER;
        }
        add(field, constraints);
        if (button != null) {
            add((Component) button, createConstraints(2));
        }
        ++line;
    }

    private GridBagConstraints createConstraints(int column) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = line;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(line > 0 ? GAP : 0, column == 1 ? LABEL_GAP : column > 1 ? GAP : 0, 0, 0);
        return constraints;
    }
}
