package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.event.EventContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A domain's resources page: the table of the domain's resources (its ResourceServiceDescriptor) with buttons
 * to add, test and remove one. It answers ResourceEvent2 for its domain with the resources it shows.
 */
final class ResourcesPanel extends IdentifiedTreeItem2 implements ServiceEventHandler3 {

    private static final String title = "";

    private final ResourceList resources;
    private final TableSorter sorter;
    private final JTable table;
    private final Action addAction;
    private final Action testAction;
    private final Action removeAction;

    public ResourcesPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        ResourceServiceDescriptor service = (ResourceServiceDescriptor) descriptor.findServiceDescriptor(ResourceServiceDescriptor.class);
        resources = new ResourceList(service != null ? service.getDescriptors() : new ResourceDescriptor[0]);
        table = new JTable(resources);
        sorter = new TableSorter(resources, table.getTableHeader());
        addAction = new ResourceTransferAction(this.context, name, resources);
        testAction = new ResourceTestAction(this.context, table, resources);
        testAction.setEnabled(false);
        removeAction = new DeleteResourceAction(this.context, name, table, resources);
        removeAction.setEnabled(false);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.setModel(sorter);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                boolean selected = table.getSelectedRow() != -1;
                testAction.setEnabled(selected);
                removeAction.setEnabled(selected);
            }
        });
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        tabbedPane.addTab(title, tablePanel);
        add(createButtonPanel(), BorderLayout.SOUTH);
        this.context.bind(ResourceEvent2.class, this);
    }

    public void handleUpdate(ResourceEvent2 event) {
        if (!event.getOwnerName().equals(name)) {
            return;
        }
        ResourceDescriptor[] descriptors = new ResourceDescriptor[resources.getRowCount()];
        for (int i = 0; i < descriptors.length; i++) {
            descriptors[i] = resources.get(i);
        }
        event.setDescriptors(descriptors);
    }

    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(addAction);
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
        context.unbind(ResourceEvent2.class, this);
        super.destroy();
    }

    private JPanel createButtonPanel() {
        JButton addButton = new JButton(addAction);
        JButton testButton = new JButton(testAction);
        JButton removeButton = new JButton(removeAction);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(addButton);
        panel.add(testButton);
        panel.add(removeButton);
        panel.setBorder(UITools.createRecommendedBorder());
        UITools.makeSameWidth(addButton, testButton, removeButton);
        return panel;
    }
}
