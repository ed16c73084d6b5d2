package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.task.AbstractTask;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The account templates page of a domain: the templates' table with buttons to add, edit and remove one.
 */
final class TemplateTablePanel extends ContextPanel {

    private static final String title = "";

    private final String ownerName;
    private final AccountTemplateTableModel templateModel;
    private final TableSorter sorter;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;

    public TemplateTablePanel(EventContext context, String ownerName, AccountTemplateTableModel templateModel) {
        super(context);
        Assert.notNull(ownerName);
        this.ownerName = ownerName;
        Assert.notNull(templateModel);
        this.templateModel = templateModel;
        table = new JTable(templateModel);
        sorter = new TableSorter(templateModel, table.getTableHeader());
        addAction = new CreateAccountAction(this.context, ownerName, templateModel);
        editAction = new EditTemplateAction(this.context);
        editAction.setEnabled(false);
        removeAction = new DeleteAccountTemplateAction(this.context, ownerName, table, templateModel);
        removeAction.setEnabled(false);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.setModel(sorter);
        table.getSelectionModel().addListSelectionListener(new TemplateSelectionListener2(this));
        setLayout(new BorderLayout());
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        add(tablePanel, BorderLayout.CENTER);
        JButton addButton = new JButton(addAction);
        JButton editButton = new JButton(editAction);
        JButton removeButton = new JButton(removeAction);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(addButton);
        buttonPanel.add(editButton);
        buttonPanel.add(removeButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        UITools.makeSameWidth(addButton, editButton, removeButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    public String toString() {
        return title;
    }

    static JTable getTable(TemplateTablePanel panel) {
        return panel.table;
    }

    static Action getEditAction(TemplateTablePanel panel) {
        return panel.editAction;
    }

    static Action getRemoveAction(TemplateTablePanel panel) {
        return panel.removeAction;
    }

    static AccountTemplateTableModel getTemplateModel(TemplateTablePanel panel) {
        return panel.templateModel;
    }

    /**
     * Edits the selected template in the template dialog and stores it on the server.
     */
    private final class EditTemplateAction extends ContextAction {

        EditTemplateAction(EventContext context) {
            super(context, "", "");
        }

        public void actionPerformed(ActionEvent event) {
            int row = table.getSelectedRow();
            if (row == -1) {
                return;
            }
            int index = sorter.modelIndex(row);
            try {
                String[] admins = AccountTools.getAdminLogins(ownerName, context);
                Group[] groups = AccountTools.getGroups(ownerName, context);
                KeystoreManager keystore = KeystoreManager.load(context);
                List aliases = new ArrayList(Arrays.asList(keystore.getCertificateMap().getAliases()));
                aliases.addAll(Arrays.asList(keystore.getPublicKeyMap().getAliases()));
                String[] names = new ResourceEvent2(context, ownerName).dispatch().getDescriptorNames();
                AccountManagerPresenter presenter = new AccountManagerPresenter(context, admins, groups,
                        (String[]) aliases.toArray(new String[aliases.size()]), names, templateModel.getTemplate(index));
                presenter.setVisible(true);
                presenter.dispose();
                while (!presenter.isConfirmed()) {
                    try {
                        AccountTemplate template = presenter.toTemplate();
                        new TaskPerformer(template.getName(), true,
                                new AbstractTask[] {new StoreAccountTemplateTask(context, ownerName, template)}).start();
                        templateModel.removeTemplate(index);
                        templateModel.addTemplate(template);
                        new AccountTemplatesEvent(context, ownerName, templateModel.toArray()).fire();
                        return;
                    } catch (Throwable t) {
                        new ErrorEvent(context, t, true).fire();
                    }
                    presenter.setVisible(true);
                    presenter.dispose();
                }
            } catch (Throwable t) {
                new ErrorEvent(context, t, true).fire();
            }
        }
    }
}
