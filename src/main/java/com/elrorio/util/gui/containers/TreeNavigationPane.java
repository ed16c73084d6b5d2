package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of panels on the left and the panel of the selected node on the right. A panel that is a
 * {@link TreeItem} gives the text and the icon of its node; a panel that is a {@link PopupMenuOwner} shows its menu
 * when its node is right-clicked.
 */
public class TreeNavigationPane extends JPanel implements TreeSelectionListener {
    private final JComponent root;
    private final DefaultTreeModel treeModel;
    private final JTree tree;
    private final JPanel view;
    private final Map<JComponent, DefaultMutableTreeNode> nodes;

    public TreeNavigationPane(JComponent root) {
        super(new BorderLayout());
        Assert.notNull(root);
        this.root = root;
        nodes = new IdentityHashMap<JComponent, DefaultMutableTreeNode>();
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root);
        nodes.put(root, rootNode);
        treeModel = new DefaultTreeModel(rootNode);
        tree = new JTree(treeModel);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new ItemRenderer());
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                showMenu(e);
            }
        });
        view = new JPanel(new BorderLayout());
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), view);
        splitPane.setContinuousLayout(true);
        add(splitPane, BorderLayout.CENTER);
        tree.setSelectionPath(new TreePath(rootNode));
    }

    public JComponent getRoot() {
        return root;
    }

    public JTree getTree() {
        return tree;
    }

    public void addNode(JComponent parent, JComponent child) {
        DefaultMutableTreeNode parentNode = nodes.get(parent);
        if (parentNode == null) {
            throw new IllegalArgumentException(String.valueOf(parent));
        }
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        nodes.put(child, childNode);
        treeModel.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
        tree.expandPath(new TreePath(parentNode.getPath()));
    }

    public void removeNode(JComponent child) {
        DefaultMutableTreeNode childNode = nodes.remove(child);
        if (childNode == null || childNode.getParent() == null) {
            return;
        }
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) childNode.getParent();
        boolean selected = getSelectedNode() == child;
        treeModel.removeNodeFromParent(childNode);
        if (selected) {
            tree.setSelectionPath(new TreePath(parentNode.getPath()));
        }
    }

    /**
     * @return the panel of the selected node, or null when none is selected
     */
    public JComponent getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : (JComponent) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    public void valueChanged(TreeSelectionEvent e) {
        view.removeAll();
        JComponent selected = getSelectedNode();
        if (selected != null) {
            view.add(selected, BorderLayout.CENTER);
        }
        view.revalidate();
        view.repaint();
    }

    private void showMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        tree.setSelectionPath(path);
        Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (item instanceof PopupMenuOwner) {
            ((PopupMenuOwner) item).showMenu(tree, e.getX(), e.getY());
        }
    }

    private static class ItemRenderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            Object item = ((DefaultMutableTreeNode) value).getUserObject();
            if (item instanceof TreeItem) {
                setText(((TreeItem) item).getText());
                setIcon(((TreeItem) item).getIcon());
            }
            return this;
        }
    }
}
