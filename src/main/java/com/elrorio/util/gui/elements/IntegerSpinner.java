package com.elrorio.util.gui.elements;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of whole numbers between a minimum and a maximum.
 */
public class IntegerSpinner extends JSpinner {
    private final SpinnerNumberModel numberModel;

    public IntegerSpinner(long min, long max, long step, long value) {
        super(new SpinnerNumberModel(Long.valueOf(value), Long.valueOf(min), Long.valueOf(max), Long.valueOf(step)));
        numberModel = (SpinnerNumberModel) getModel();
        setEditor(new JSpinner.NumberEditor(this, "#"));
    }

    public IntegerSpinner(long min, long max, long step) {
        this(min, max, step, min);
    }

    public IntegerSpinner(long min, long max) {
        this(min, max, 1L);
    }

    public long getLongValue() {
        return ((Number) getValue()).longValue();
    }

    public void setLongValue(long value) {
        setValue(Long.valueOf(value));
    }

    public int getIntValue() {
        return ((Number) getValue()).intValue();
    }

    public void setIntValue(int value) {
        setLongValue(value);
    }

    public void setMaxValue(long max) {
        numberModel.setMaximum(Long.valueOf(max));
        if (getLongValue() > max) {
            setLongValue(max);
        }
    }

    public void setColumns(int columns) {
        JComponent editor = getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            ((JSpinner.DefaultEditor) editor).getTextField().setColumns(columns);
        }
    }
}
