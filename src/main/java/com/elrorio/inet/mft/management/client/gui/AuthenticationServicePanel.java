package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A domain's authentication page: the authentication service of the domain, chosen and edited in a
 * ServiceEditorSelector, with "apply" (ServiceDescriptorAction) and "revert" (RevertSelectionAction).
 */
public final class AuthenticationServicePanel extends IdentifiedTreeItem2 implements LogServiceProvider {

    private static final String selectorName = "";
    private static final String title = "";
    private static final String description = "";

    private ServiceDescriptor serviceDescriptor;
    private final ServiceEditorSelector servicePanel;
    private final Action applyAction;
    private final Action revertAction;

    public AuthenticationServicePanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        this.serviceDescriptor = domainDescriptor.findServiceDescriptor(AuthenticationServiceDescriptor.class);
        this.servicePanel = new ServiceEditorSelector(selectorName, title, description,
                new DescriptorBuilder(this.context, domainDescriptor.getName(), AuthenticationServiceDescriptor.class).build().getDescriptors(), true);
        this.servicePanel.applyRecommendedBorder();
        this.applyAction = new ServiceDescriptorAction(this.context, this);
        this.revertAction = new RevertSelectionAction(this.context, this);

        tabbedPane.addTab(this.servicePanel.toString(), this.servicePanel);
        this.add(this.createButtonsPanel(), BorderLayout.SOUTH);

        this.servicePanel.setServiceDescriptor(this.serviceDescriptor);
        this.context.bind(ServiceAccessEvent.class, this);
    }

    public String getDomainName() {
        return getDomain();
    }

    public ServiceDescriptor getServiceDescriptor() {
        return this.servicePanel.isCorrect() ? this.servicePanel.getServiceDescriptor() : null;
    }

    public void commitSelection() {
        this.serviceDescriptor = this.servicePanel.getServiceDescriptor();
    }

    public void revertSelection() {
        this.servicePanel.setServiceDescriptor(this.serviceDescriptor);
    }

    public void onServiceAccessRequest(ServiceAccessEvent e) {
        if (this.serviceDescriptor != null && this != e.getRequester() && this.serviceDescriptor.equals(e.getServiceDescriptor())) {
            e.setDenied(new PermissionException(""));
        }
    }

    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(this.applyAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menuItem = new JMenuItem(this.revertAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menu.show(invoker, x, y);
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return null;
    }

    @Override
    public String toString() {
        return this.servicePanel.toString();
    }

    @Override
    public void destroy() {
        this.context.unbind(ServiceAccessEvent.class, this);
        super.destroy();
    }

    private JPanel createButtonsPanel() {
        JButton applyButton = new JButton(this.applyAction);
        JButton revertButton = new JButton(this.revertAction);
        final JPanel panel = UITools.createButtonsPanel(new JButton[]{applyButton, revertButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }
}
