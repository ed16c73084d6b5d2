package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * A scrolling list of texts, each with a check box. The caller attaches the listener that lets the user check
 * them (see {@link com.elrorio.util.gui.elements.SelectableListListener}).
 */
public class ListPanel extends ContextPanel {
    private final SelectableList<String> list;

    public ListPanel(EventContext context, String[] elements, boolean selected) {
        super(context);
        list = new SelectableList<String>(elements, selected);
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public ListPanel(EventContext context, String[] elements) {
        this(context, elements, true);
    }

    public JList getList() {
        return list;
    }

    public String[] getElements() {
        return collect(true, true);
    }

    public String[] getSelectedElements() {
        return collect(true, false);
    }

    public String[] getUnselectedElements() {
        return collect(false, true);
    }

    public void setSelectedElements(String[] elements) {
        list.setSelected(elements);
    }

    /**
     * Checks all elements but the given ones (null: all).
     */
    public void setUnselectedElements(String[] elements) {
        List<String> unchecked = elements == null ? new ArrayList<String>() : Arrays.asList(elements);
        ListModel model = list.getModel();
        for (int i = 0, size = model.getSize(); i < size; ++i) {
            SelectableElement element = (SelectableElement) model.getElementAt(i);
            element.setSelected(!unchecked.contains(element.getValue()));
        }
        list.repaint();
    }

    private String[] collect(boolean selected, boolean unselected) {
        List<String> result = new ArrayList<String>();
        ListModel model = list.getModel();
        for (int i = 0, size = model.getSize(); i < size; ++i) {
            SelectableElement element = (SelectableElement) model.getElementAt(i);
            if (element.isSelected() ? selected : unselected) {
                result.add((String) element.getValue());
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
