package com.elrorio.util.gui.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elrorio.util.gui.tools.PopupMenuOwner;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTree;

import org.junit.Test;

/**
 * Right-clicking a node of the navigation tree selects it and shows the menu of its page, at the point clicked.
 */
public class TreeNavigationPaneMenuTest {

    private static final class Page extends JPanel implements PopupMenuOwner {
        Component invoker;
        int x;
        int y;
        int shown;

        public void showMenu(Component invoker, int x, int y) {
            this.invoker = invoker;
            this.x = x;
            this.y = y;
            shown++;
        }
    }

    @Test
    public void aRightClickOnANodeShowsTheMenuOfItsPage() {
        Page root = new Page();
        Page first = new Page();
        Page second = new Page();
        TreeNavigationPane pane = new TreeNavigationPane(root);
        pane.addNode(root, first);
        pane.addNode(root, second);
        JTree tree = pane.getTree();

        Rectangle row = tree.getRowBounds(2);
        int x = row.x + 1;
        int y = row.y + row.height / 2;
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0L, 0, x, y, 1, true,
                MouseEvent.BUTTON3));

        assertEquals(1, second.shown);
        assertSame(tree, second.invoker);
        assertEquals(x, second.x);
        assertEquals(y, second.y);
        assertSame(second, pane.getSelectedNode());
        assertEquals(0, first.shown);
        assertEquals(0, root.shown);

        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1));
        assertEquals(1, second.shown);
    }
}
