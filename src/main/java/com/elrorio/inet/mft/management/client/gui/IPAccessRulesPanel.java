package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class IPAccessRulesPanel
extends IdentifiedTreeItem2 implements SharedState {
    private static final String iconPath;
    private static final Icon icon;
    private IPAccessRule[] rules;
    private final IPAccessRuleTableModel rulesModel;
    private final JTable rulesTable;
    private final Action addAction;
    private final Action importAction;
    private final Action moveUpAction;
    private final Action deleteAction;
    private final Action duplicateAction;
    private final Action copyAction;
    private final Action pasteAction;
    private final Action clearAction;
    public static int constructionCount;
    private static final String[] labels;

    public IPAccessRulesPanel(EventContext eventContext, DomainDescriptor domainDescriptor) {
        super(eventContext, domainDescriptor.getName());
        int count = constructionCount;
        this.rules = this.findRules(domainDescriptor);
        this.rulesModel = new IPAccessRuleTableModel(this.context, this.rules);
        this.rulesTable = new JTable(this.rulesModel);
        this.addAction = new ApplyIpRulesAction(this.context, this);
        this.importAction = new InvokeTargetAction(this.context, this);
        this.moveUpAction = new RefreshIpRulesAction(this.context, this);
        this.deleteAction = new MoveUpAction(this.context, this.rulesTable, true);
        this.duplicateAction = new MoveDownAction(this.context, this.rulesTable, true);
        this.copyAction = new CopyAction(this.context, this.rulesTable);
        this.pasteAction = new EditIpRuleAction(this.context, this.rulesTable);
        this.clearAction = new RemoveIpRuleAction(this.context, this.rulesTable);
        this.configureTable();
        this.layoutComponents();
        if (AbstractEvent.dispatchDepth != 0) {
            constructionCount = count + 1;
        }
    }

    public IPAccessRule[] getRules() {
        return this.rulesModel.getRules();
    }

    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
        this.rulesModel.setRules(this.rules);
    }

    public void refreshRules() {
        this.rules = this.rulesModel.getRules();
    }

    public void applyRules() {
        this.rulesModel.setRules(this.rules);
    }

    public void showMenu(Component component, int x, int y) {
        JPopupMenu jPopupMenu = new JPopupMenu();
        JMenuItem jMenuItem = new JMenuItem(this.addAction);
        jMenuItem.setFont(jMenuItem.getFont().deriveFont(0));
        jPopupMenu.add(jMenuItem);
        JMenuItem jMenuItem2 = new JMenuItem(this.importAction);
        jMenuItem2.setFont(jMenuItem2.getFont().deriveFont(0));
        jPopupMenu.add(jMenuItem2);
        jPopupMenu.show(component, x, y);
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return labels[2];
    }

    private void configureTable() {
        this.rulesTable.getSelectionModel().setSelectionMode(0);
        this.rulesTable.setIntercellSpacing(new Dimension(0, 0));
        this.rulesTable.getTableHeader().setReorderingAllowed(false);
        this.rulesTable.getColumnModel().getColumn(0).setMinWidth(10);
        this.rulesTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        this.rulesTable.getColumnModel().getColumn(2).setMinWidth(10);
        this.rulesTable.getColumnModel().getColumn(2).setPreferredWidth(10);
        ListSelectionModel listSelectionModel = this.rulesTable.getSelectionModel();
        listSelectionModel.addListSelectionListener(new RowSelectionHandler(this));
    }

    private void layoutComponents() {
        this.deleteAction.setEnabled(false);
        this.duplicateAction.setEnabled(false);
        this.pasteAction.setEnabled(false);
        this.clearAction.setEnabled(false);
        this.tabbedPane.addTab(this.toString(), this.createTablePanel());
        this.add(this.createTopPanel(), labels[0]);
    }

    private JComponent createTablePanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(new JScrollPane(this.rulesTable), labels[1]);
        jPanel.add(this.createBottomPanel(), labels[0]);
        jPanel.setBorder(UITools.createRecommendedBorder());
        return jPanel;
    }

    private JPanel createBottomPanel() {
        JButton[] rightButtons = new JButton[]{new JButton(this.copyAction), new JButton(this.pasteAction), new JButton(this.clearAction)};
        JPanel jPanel = UITools.createButtonsPanel(rightButtons, 2);
        JButton[] leftButtons = new JButton[]{new JButton(this.moveUpAction), new JButton(this.deleteAction), new JButton(this.duplicateAction)};
        JPanel jPanel2 = UITools.createButtonsPanel(leftButtons, 0);
        JComponent[] components = new JComponent[]{jPanel2, jPanel};
        JPanel jPanel3 = UITools.createHorizontalPanel(components, 17, false);
        jPanel3.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return jPanel3;
    }

    private JPanel createTopPanel() {
        JButton[] buttons = new JButton[]{new JButton(this.addAction), new JButton(this.importAction)};
        JPanel jPanel = UITools.createButtonsPanel(buttons, 2);
        jPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return jPanel;
    }

    private IPAccessRule[] findRules(DomainDescriptor domainDescriptor) {
        IPAccessServiceDescriptor iPAccessServiceDescriptor = (IPAccessServiceDescriptor)domainDescriptor.findServiceDescriptor(IPAccessServiceDescriptor.class);
        return iPAccessServiceDescriptor != null ? iPAccessServiceDescriptor.getRules() : new IPAccessRule[0];
    }

    static JTable getTable(IPAccessRulesPanel panel) {
        return panel.rulesTable;
    }

    static Action getDeleteAction(IPAccessRulesPanel panel) {
        return panel.deleteAction;
    }

    static Action getDuplicateAction(IPAccessRulesPanel panel) {
        return panel.duplicateAction;
    }

    static Action getPasteAction(IPAccessRulesPanel panel) {
        return panel.pasteAction;
    }

    static Action getClearAction(IPAccessRulesPanel panel) {
        return panel.clearAction;
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char key;
            char ch = chars[i];
            switch (i % 5) {
                case 0: {
                    key = 'X';
                    break;
                }
                case 1: {
                    key = '!';
                    break;
                }
                case 2: {
                    key = '\u0005';
                    break;
                }
                case 3: {
                    key = 'B';
                    break;
                }
                case 4: {
                    key = '8';
                    break;
                }
                default: {
                    key = '8';
                }
            }
            chars[i] = (char)(ch ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] strings = new String[3];
        iconPath = IPAccessRulesPanel.xorDecode(IPAccessRulesPanel.toXorChars(""));
        strings[0] = IPAccessRulesPanel.xorDecode(IPAccessRulesPanel.toXorChars(""));
        strings[1] = IPAccessRulesPanel.xorDecode(IPAccessRulesPanel.toXorChars(""));
        strings[2] = IPAccessRulesPanel.xorDecode(IPAccessRulesPanel.toXorChars(""));
        labels = strings;
        ClassLoader classLoader = IPAccessRulesPanel.class.getClassLoader();
        URL url = classLoader.getResource(iconPath);
        icon = new ImageIcon(url, "");
    }

}
