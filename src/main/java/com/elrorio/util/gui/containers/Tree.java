package com.elrorio.util.gui.containers;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree of values: each node holds its value as user object.
 */
public class Tree extends JTree {
    private final DefaultTreeModel treeModel;

    public Tree(Object root) {
        super(new DefaultTreeModel(new DefaultMutableTreeNode(root)));
        treeModel = (DefaultTreeModel) getModel();
    }

    /**
     * Makes the value the root; the tree then holds it alone.
     */
    public void setRoot(Object root) {
        treeModel.setRoot(new DefaultMutableTreeNode(root));
    }

    /**
     * Removes all nodes below the root.
     */
    public void clearNodes() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        root.removeAllChildren();
        treeModel.nodeStructureChanged(root);
    }

    /**
     * Adds the child value below the node that holds the parent value.
     */
    public void addNode(Object parent, Object child) {
        DefaultMutableTreeNode parentNode = findNode(parent);
        if (parentNode == null) {
            throw new IllegalArgumentException(String.valueOf(parent));
        }
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        treeModel.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
        expandPath(new TreePath(parentNode.getPath()));
    }

    private DefaultMutableTreeNode findNode(Object value) {
        Enumeration nodes = ((DefaultMutableTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() == value) {
                return node;
            }
        }
        return null;
    }
}
