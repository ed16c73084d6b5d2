package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Lets the user check and uncheck the elements of a list of {@link SelectableElement}s by clicking them or
 * pressing space; a subclass may refuse a change.
 */
public class SelectableListListener {
    protected final JList list;

    public SelectableListListener(JList list) {
        Assert.notNull(list);
        this.list = list;
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    toggle(SelectableListListener.this.list.locationToIndex(e.getPoint()));
                }
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    toggle(SelectableListListener.this.list.getSelectedIndex());
                }
            }
        });
    }

    /**
     * Whether the element may change its check mark; all may by default.
     */
    protected boolean changeAllowed(SelectableElement e) {
        return true;
    }

    private void toggle(int index) {
        if (index < 0 || index >= list.getModel().getSize() || !list.isEnabled()) {
            return;
        }
        SelectableElement element = (SelectableElement) list.getModel().getElementAt(index);
        if (!changeAllowed(element)) {
            return;
        }
        element.setSelected(!element.isSelected());
        list.repaint(list.getCellBounds(index, index));
    }
}
