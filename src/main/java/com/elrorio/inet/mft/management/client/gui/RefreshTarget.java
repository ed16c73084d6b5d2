/*
 * Panel for editing a tree-shaped expression. The left side shows ExpressionNode objects as a
 * tree; the right side shows a property selector with three action buttons and a text area holding
 * the whole expression. setExpression installs a new root and refresh rebuilds the tree from it.
 * Selecting a tree node shows it in the selector, and applySelection writes the selector's
 * expression back into the selected node. getExpression needs a root, so setExpression or
 * setAlwaysTrue must be called first.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.Tree;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class RefreshTarget extends AccountPanel {
    public static final String titleKey=xorDecode(toXorChars(""));
    public static final String subtitleKey=xorDecode(toXorChars(""));
    public static final String leftBorderKey=xorDecode(toXorChars(""));
    public static final String rightBorderKey=xorDecode(toXorChars(""));
    /**
     * Used as the minimum size of both split sides so the divider can move across the full width.
     */
    private static final Dimension zeroSize=new Dimension(0, 0);
    private static final int dividerPosition=170;
    private static final int textRowCount=4;
    /**
     * Value types offered for a chosen type; loadProperties gathers readable properties of each of
     * these, in this order, before sorting.
     */
    private static final Class[] readablePropertyTypes={boolean.class, byte.class, short.class, int.class, long.class, String.class};
    private final AccountTemplateSelector propertySelectionPanel;
    private final JTextArea resultArea;
    /**
     * Kept as a field, unlike the other two button actions, because reloadProperties updates its
     * properties.
     */
    private final TestExpressionAction refreshAction;
    private final String displayText;
    private final String summaryText;
    /**
     * Extra properties offered only when the chosen type is FileUploadEvent.
     */
    private final Collection<ObjectProperty> properties;
    private Tree tree;
    /**
     * Null until setExpression runs; refresh returns early while it is null.
     */
    private ExpressionNode rootNode;
    private static final String[] decodedStrings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public RefreshTarget(EventContext context, Collection<ObjectProperty> properties) {
        super(context, new JPanel(new BorderLayout(0, 12)));
        this.properties=properties;
        tree=new Tree(decodedStrings[4]);
        // Selection changes reach onSelectionChanged through the forwarder and dispatchSelection.
        tree.addTreeSelectionListener(new TreeSelectionForwarder(this));
        propertySelectionPanel=new AccountTemplateSelector(this.context);
        refreshAction=new TestExpressionAction(this.context, this);
        JButton refreshButton=new JButton(new RefreshAction(this.context, this));
        JButton removeButton=new JButton(new RemoveExpressionAction(this.context, this));
        JButton testButton=new JButton(refreshAction);
        JPanel buttonsPanel=UITools.createButtonsPanel(new JButton[] {refreshButton, removeButton, testButton}, 2);
        resultArea=new JTextArea();
        resultArea.setRows(textRowCount);
        resultArea.setEditable(false);
        resultArea.setBackground(Color.WHITE);
        JPanel resultPanel=new JPanel(new BorderLayout(0, 12));
        resultPanel.add(buttonsPanel, decodedStrings[1]);
        resultPanel.add(new JScrollPane(resultArea), decodedStrings[3]);
        JPanel treePanel=new JPanel(new BorderLayout(0, 12));
        treePanel.setBorder(BorderFactory.createTitledBorder(new StringResource(this.context, leftBorderKey).toString()));
        treePanel.add(new JScrollPane(tree), decodedStrings[3]);
        treePanel.setMinimumSize(zeroSize);
        JPanel rightPanel=new JPanel(new BorderLayout(0, 12));
        rightPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(this.context, rightBorderKey).toString()));
        rightPanel.add(propertySelectionPanel, decodedStrings[3]);
        rightPanel.add(resultPanel, decodedStrings[2]);
        rightPanel.setMinimumSize(zeroSize);
        JSplitPane splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerSize(5);
        // The tree side starts 170 pixels wide.
        splitPane.setDividerLocation(dividerPosition);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setLeftComponent(treePanel);
        splitPane.setRightComponent(rightPanel);
        content.add(splitPane, decodedStrings[3]);
        // Title and subtitle are resolved once; toString and getSummary return these cached texts.
        displayText=new StringResource(this.context, titleKey).toString();
        summaryText=new StringResource(this.context, subtitleKey).toString();
        header.setText(displayText, summaryText);
    }

    /**
     * Pre-order walk: adds child under parent, then its left and right subtrees. A null child ends
     * that branch, and recursion depth equals the expression's depth.
     */
    private void addNodes(ExpressionNode parent, ExpressionNode child) {
        if (child==null) {
            return;
        }
        tree.addNode(parent, child);
        addNodes(child, child.getLeft());
        addNodes(child, child.getRight());
    }

    public UnaryFunction<ExpressionContext, Object> getExpression() {
        return rootNode.toExpression();
    }

    /**
     * Replaces the whole tree with a new root wrapping the function, shows that root in the
     * selector and redraws. For example, setAlwaysTrue produces a single constant node.
     */
    public void setExpression(UnaryFunction<ExpressionContext, Object> function) {
        rootNode=new ExpressionNode(function);
        propertySelectionPanel.showNode(rootNode);
        refresh();
    }

    public void setAlwaysTrue() {
        setExpression(new ConstantExpression(Boolean.TRUE));
    }

    /**
     * Does nothing when no tree node is selected. Otherwise the selected node takes the selector's
     * expression, and the tree and text are rebuilt.
     */
    public void applySelection() {
        ExpressionNode node=getSelectedNode();
        if (node!=null) {
            node.setExpression(propertySelectionPanel.getExpression());
            refresh();
        }
    }

    /**
     * Computes the candidates for the type and gives the same collection to the selector and the
     * test action, so both offer the same choices.
     */
    public void reloadProperties(Class type) {
        Collection candidates=loadProperties(type, properties);
        propertySelectionPanel.setProperties(type, candidates);
        refreshAction.setProperties(candidates);
    }

    public String getSummary() {
        return summaryText;
    }

    /**
     * Always returns true, whatever the expression.
     */
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return displayText;
    }

    /**
     * For FileUploadEvent the list starts from the supplied properties; for other types it starts
     * empty. Readable properties of each listed value type are appended, entries named
     * decodedStrings[0] are removed, and the result is sorted. Sorting needs mutually comparable
     * elements, otherwise Collections.sort throws ClassCastException.
     */
    private Collection<ObjectProperty> loadProperties(Class type, Collection<ObjectProperty> candidates) {
        List list=type== FileUploadEvent.class
                ? new LinkedList<ObjectProperty>(candidates)
                : new LinkedList<ObjectProperty>();
        for (Class readableType: readablePropertyTypes) {
            list.addAll(CollectionTools.list(ObjectProperty.getReadableProperties(type, readableType)));
        }
        for (int i=0; i<list.size(); i++) {
            if (((ObjectProperty) list.get(i)).getName().equals(decodedStrings[0])) {
                list.remove(i);
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Clears and rebuilds every tree node from rootNode instead of patching, then shows the
     * expression's string form, so after each change the text matches the tree.
     */
    private void refresh() {
        if (rootNode==null) {
            return;
        }
        tree.clearNodes();
        tree.setRoot(rootNode);
        addNodes(rootNode, rootNode.getLeft());
        addNodes(rootNode, rootNode.getRight());
        tree.revalidate();
        tree.repaint();
        resultArea.setText(getExpression().toString());
    }

    /**
     * Returns null when nothing is selected; otherwise casts the last path component's user object
     * to ExpressionNode.
     */
    private ExpressionNode getSelectedNode() {
        TreePath path=tree.getSelectionPath();
        if (path==null) {
            return null;
        }
        return (ExpressionNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /**
     * Only a non-null selection updates the selector; clearing the selection leaves it showing the
     * last node.
     */
    private void onSelectionChanged(TreeSelectionEvent event) {
        ExpressionNode selectedNode=getSelectedNode();
        if (selectedNode!=null) {
            propertySelectionPanel.showNode(selectedNode);
        }
    }

    /**
     * Static bridge so the separate forwarder class can reach the private handler.
     */
    static void dispatchSelection(RefreshTarget refreshTarget, TreeSelectionEvent event) {
        refreshTarget.onSelectionChanged(event);
    }
    // decoding of the obfuscated string constants
    private static char[] toXorChars(String str) { char[] ch = str.toCharArray(); if (ch.length == 1) { ch[0] = (char) (ch[0] ^ 0x11); } return ch; }
    /**
     * Each char is XORed with the five-entry key, repeated by position, and the result is
     * interned. toXorChars first XORs a single-char input with a fixed value.
     */
    private static String xorDecode(char[] ch) { char[] key = {126, 70, 106, 87, 17}; for (int i = 0, il = ch.length; i < il; i++) { ch[i] = (char) (ch[i] ^ key[i % key.length]); } return new String(ch).intern(); }

}
