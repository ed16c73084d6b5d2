package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg$Assembler;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCopyDialog;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCopyPresenter;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCopyViewPresenter;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * A domain's groups page: the table of the domain's groups (loaded from the server) with buttons to add,
 * edit, copy and remove a group and to choose its members. It answers GroupListEvent for its domain.
 */
final class GroupsPanel extends IdentifiedTreeItem2 implements GroupListEventHandler {

    private static final String title = "";
    private static final String confirmTitle = "";
    private static final String confirmMessage = "";

    private final GroupTableModel groupModel;
    private final TableSorter sorter;
    private final JTable table;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton helpButton;
    private final JButton removeButton;
    private final JButton copyButton;
    private final GroupCopyPresenter copyPresenter;

    public GroupsPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        groupModel = new GroupTableModel(this.context);
        table = new JTable(groupModel);
        sorter = new TableSorter(groupModel, table.getTableHeader());
        addButton = new JButton(new AddGroupAction(this.context, name, groupModel));
        editButton = new JButton(new EditGroupAction(this.context, name, table, groupModel));
        editButton.setEnabled(false);
        helpButton = new JButton(new GroupMembershipAction(this.context, table, name, groupModel));
        helpButton.setEnabled(false);
        removeButton = new JButton(new RemoveGroupAction(this.context));
        removeButton.setEnabled(false);
        copyButton = new JButton();
        copyButton.addActionListener(new HelpListener(this));
        copyButton.setEnabled(false);
        copyPresenter = new GroupCopyViewPresenter(new GroupCopyDialog(this));
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.setModel(sorter);
        table.getSelectionModel().addListSelectionListener(new ButtonStateHandler(this));
        tabbedPane.addTab(title, createTablePanel());
        add(createButtonPanel(), BorderLayout.SOUTH);
        this.context.bind(GroupListEvent.class, this);
        loadGroups();
    }

    public void handleGroupList(GroupListEvent event) {
        if (event.getName().equals(name)) {
            event.setGroups(groupModel.getGroups());
        }
    }

    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(addButton.getAction());
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.show(invoker, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return null;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public void destroy() {
        context.unbind(GroupListEvent.class, this);
        super.destroy();
    }

    private void loadGroups() {
        try {
            GroupLoader loader = new GroupLoader(context, name);
            loader.execute();
            groupModel.setGroups(loader.getGroups());
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private void copySelectedGroup() {
        try {
            Group group = copyPresenter.copy(getSelectedGroup(), groupModel.getGroups());
            new ImportGroupTask(context, name, group).execute();
            groupModel.addGroup(group);
        } catch (CancellationException e) {
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private Group getSelectedGroup() {
        return groupModel.getGroup(sorter.modelIndex(table.getSelectedRow()));
    }

    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(addButton);
        panel.add(editButton);
        panel.add(copyButton);
        panel.add(helpButton);
        panel.add(removeButton);
        panel.setBorder(UITools.createRecommendedBorder());
        UITools.makeSameWidth(addButton, editButton, copyButton, helpButton, removeButton);
        return panel;
    }

    static JTable getTable(GroupsPanel panel) {
        return panel.table;
    }

    static JButton getEditButton(GroupsPanel panel) {
        return panel.editButton;
    }

    static JButton getHelpButton(GroupsPanel panel) {
        return panel.helpButton;
    }

    static JButton getRemoveButton(GroupsPanel panel) {
        return panel.removeButton;
    }

    static JButton getCopyButton(GroupsPanel panel) {
        return panel.copyButton;
    }

    static void copyGroupOf(GroupsPanel panel) {
        panel.copySelectedGroup();
    }

    /**
     * Removes the selected group on the server after a confirmation.
     */
    private final class RemoveGroupAction extends ContextAction {

        RemoveGroupAction(EventContext context) {
            super(context, "", "");
        }

        public void actionPerformed(ActionEvent event) {
            int row = table.getSelectedRow();
            if (row == -1) {
                return;
            }
            int index = sorter.modelIndex(row);
            Group group = groupModel.getGroup(index);
            if (!new Confirmation(context, confirmTitle, confirmMessage).show(group.getName())) {
                return;
            }
            try {
                new GroupRemover(context, name, group.getName()).execute();
                groupModel.removeGroup(index);
            } catch (Throwable e) {
                new ErrorEvent(context, e, true).fire();
            }
        }
    }

    private static final class GroupLoader extends ManagedTask {

        GroupLoader(EventContext context, String domainName) {
            super(context, domainName, new GetGroupsTask(context, domainName));
        }

        void execute() throws Throwable {
            start();
            assertSuccess();
        }

        Group[] getGroups() {
            return ((GetGroupsTask) task).groups;
        }
    }

    private static final class GroupRemover extends ManagedTask {

        GroupRemover(EventContext context, String domainName, String groupName) {
            super(context, groupName, new OkMessageTask(context, new DeleteGroupMsg$Assembler()) {
                {
                    Assert.notNull(domainName);
                    Assert.notNull(groupName);
                }

                protected ManagerMsg createMessage(ServiceContext socket) {
                    return DeleteGroupMsg.createOutgoing(socket, domainName, groupName);
                }
            });
        }

        void execute() throws Throwable {
            start();
            assertSuccess();
        }
    }

    private static final class GetGroupsTask extends ManagerTask {
        private static final ManagerMsgAssembler[] ASSEMBLERS = {
                new GetGroupsMsg$Assembler(),
                new GroupsMsg$Assembler()
        };

        private final String domainName;
        private Group[] groups = new Group[0];

        GetGroupsTask(EventContext context, String domainName) {
            super(context);
            Assert.notNull(domainName);
            this.domainName = domainName;
        }

        @Override
        protected void execute() throws Exception {
            ServiceContext socket = createConnection();
            registerAssemblers(socket, ASSEMBLERS);
            groups = ((GroupsMsg) sendExpecting(GetGroupsMsg.createOutgoing(socket, domainName), GroupsMsg.class)).getGroups();
        }
    }
}
