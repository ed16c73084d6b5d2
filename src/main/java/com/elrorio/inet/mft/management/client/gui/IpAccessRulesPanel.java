package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Table of IP access rules (not tied to a domain) with add, edit, remove and move up/down buttons;
 * getRules() returns the rules as edited.
 * RowSelectionHandler2 enables the buttons: it reads the move actions under the accessor names
 * getEditAction/getDeleteAction and the edit/remove actions under getMoveUpAction/getMoveDownAction.
 */
public final class IpAccessRulesPanel extends JPanel {

    private final EventContext context;
    private final IPAccessRuleTableModel rulesModel;
    private final JTable rulesTable;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;
    private final Action moveUpAction;
    private final Action moveDownAction;

    public IpAccessRulesPanel(EventContext context, IPAccessRule[] rules) {
        super(new BorderLayout());
        Assert.notNull(context);
        Assert.notNull(rules);
        this.context = context;
        rulesModel = new IPAccessRuleTableModel(context, rules);
        rulesTable = new JTable(rulesModel);
        addAction = new AddAction();
        editAction = new EditIpRuleAction(context, rulesTable);
        removeAction = new RemoveIpRuleAction(context, rulesTable);
        moveUpAction = new MoveUpAction(context, rulesTable);
        moveDownAction = new MoveDownAction(context, rulesTable);
        rulesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rulesTable.setIntercellSpacing(new Dimension(0, 0));
        rulesTable.getTableHeader().setReorderingAllowed(false);
        rulesTable.getSelectionModel().addListSelectionListener(new RowSelectionHandler2(this));
        editAction.setEnabled(false);
        removeAction.setEnabled(false);
        moveUpAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        add(new JScrollPane(rulesTable), BorderLayout.CENTER);
        JButton[] buttons = new JButton[] {new JButton(addAction), new JButton(editAction), new JButton(removeAction),
                new JButton(moveUpAction), new JButton(moveDownAction)};
        JPanel buttonsPanel = UITools.createButtonsPanel(buttons, 0);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        add(buttonsPanel, BorderLayout.SOUTH);
    }

    public IPAccessRule[] getRules() {
        return rulesModel.getRules();
    }

    static JTable getTable(IpAccessRulesPanel panel) {
        return panel.rulesTable;
    }

    static Action getEditAction(IpAccessRulesPanel panel) {
        return panel.moveUpAction;
    }

    static Action getDeleteAction(IpAccessRulesPanel panel) {
        return panel.moveDownAction;
    }

    static Action getMoveUpAction(IpAccessRulesPanel panel) {
        return panel.editAction;
    }

    static Action getMoveDownAction(IpAccessRulesPanel panel) {
        return panel.removeAction;
    }

    private final class AddAction extends AbstractAction {
        public void actionPerformed(ActionEvent event) {
            IpRuleDialog dialog = new IpRuleDialog(context);
            dialog.setVisible(true);
            dialog.dispose();
            if (dialog.isCanceled()) {
                return;
            }
            IPAccessRule rule = dialog.getRule();
            if (!rulesModel.containsRule(rule)) {
                rulesModel.addRule(rule);
            }
        }
    }
}
