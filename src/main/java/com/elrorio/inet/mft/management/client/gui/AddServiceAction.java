package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * The "add" button of a domain's services table: asks for a new transport service and adds it to the table
 * when the licence allows it and no other service of the domain takes its address.
 */
final class AddServiceAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";
    private static final String title = "";
    private static final String message = "";
    private static final String deniedTitle = "";
    private static final String deniedMessage = "";

    private final JTable table;

    public AddServiceAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    @Override public void actionPerformed(ActionEvent ignore) {
        ServiceTableModel model = (ServiceTableModel) table.getModel();
        ServiceDescriptorDialog dialog = new ServiceDescriptorDialog(context);
        dialog.setVisible(true);
        dialog.dispose();
        if (dialog.isCanceled()) {
            return;
        }
        ServiceDescriptor descriptor = dialog.getDescriptor();
        try {
            NetworkInfoProvider infoProvider = NetworkInfoProvider.getInstance(context);
            if (!infoProvider.isAllowed(descriptor.getClass())) {
                new Notification(context, deniedTitle, deniedMessage).show(new Object[]{
                        descriptor.toString(),
                        infoProvider.getLicense().getProductName()
                });
                return;
            }
            if (model.contains(descriptor)) {
                new Notification(context, title, message).show(descriptor);
                return;
            }
            new ServiceAccessEvent(context, descriptor, table).check();
        } catch (PermissionException e) {
            new Notification(context, title, message).show(descriptor);
            return;
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return;
        }
        ServiceDescriptor[] descriptors = model.getServiceDescriptors();
        ServiceDescriptor[] added = new ServiceDescriptor[descriptors.length + 1];
        System.arraycopy(descriptors, 0, added, 0, descriptors.length);
        added[descriptors.length] = descriptor;
        model.setServiceDescriptors(added);
    }
}
