package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Keeps two groups of check boxes exclusive: checking a box of one group unchecks all boxes of the other.
 */
public class BoxController implements ItemListener {
    private final JCheckBox[] first;
    private final JCheckBox[] second;

    public BoxController(JCheckBox[] first, JCheckBox[] second) {
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
        for (int i = 0; i < first.length; ++i) {
            first[i].addItemListener(this);
        }
        for (int i = 0; i < second.length; ++i) {
            second[i].addItemListener(this);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        JCheckBox[] other = contains(first, e.getSource()) ? second : first;
        for (int i = 0; i < other.length; ++i) {
            other[i].setSelected(false);
        }
    }

    private static boolean contains(JCheckBox[] boxes, Object box) {
        for (int i = 0; i < boxes.length; ++i) {
            if (boxes[i] == box) {
                return true;
            }
        }
        return false;
    }
}
