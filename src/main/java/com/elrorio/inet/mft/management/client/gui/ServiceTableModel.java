package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The transport services of a domain, one row each: title, address, port and details as the service's
 * ServiceInfo (asked for with ClientFlags) shows them.
 */
final class ServiceTableModel extends AbstractTableModel {

    private final EventContext context;
    private final List infos;

    public ServiceTableModel(EventContext context, ServiceDescriptor[] descriptors) {
        Assert.notNull(context);
        this.context = context;
        this.infos = new ArrayList();
        setServiceDescriptors(descriptors);
    }

    public ServiceInfo[] getServiceInfos() {
        return (ServiceInfo[]) infos.toArray(new ServiceInfo[infos.size()]);
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        ServiceDescriptor[] result = new ServiceDescriptor[infos.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getDescriptor(i);
        }
        return result;
    }

    public void setServiceDescriptors(ServiceDescriptor[] descriptors) {
        infos.clear();
        for (int i = 0; i < descriptors.length; i++) {
            infos.add(createInfo(descriptors[i]));
        }
        fireTableDataChanged();
    }

    public ServiceDescriptor getDescriptor(int index) {
        return ((ServiceInfo) infos.get(index)).getDescriptor();
    }

    public void setDescriptor(int index, ServiceDescriptor descriptor) {
        infos.set(index, createInfo(descriptor));
        fireTableDataChanged();
    }

    public void removeService(int index) {
        infos.remove(index);
        fireTableDataChanged();
    }

    public boolean contains(ServiceDescriptor descriptor) {
        for (int i = 0; i < infos.size(); i++) {
            if (getDescriptor(i).equals(descriptor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a service of the table listens on the given address and port.
     */
    public boolean isAddressUsed(String host, int port) {
        for (int i = 0; i < infos.size(); i++) {
            if (((ServiceInfo) infos.get(i)).isBoundTo(host, port)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the table holds a service of the same kind.
     */
    public boolean isServiceUsed(ServiceDescriptor descriptor) {
        for (int i = 0; i < infos.size(); i++) {
            if (getDescriptor(i).getClass() == descriptor.getClass()) {
                return true;
            }
        }
        return false;
    }

    public int getColumnCount() {
        return 4;
    }

    public int getRowCount() {
        return infos.size();
    }

    public Object getValueAt(int row, int column) {
        ServiceInfo info = (ServiceInfo) infos.get(row);
        switch (column) {
        case 0:
            return info.getTitle();
        case 1:
            return info.getAddress();
        case 2:
            return info.getPortText();
        case 3:
            return info.getDetails();
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    private ServiceInfo createInfo(ServiceDescriptor descriptor) {
        return new ClientFlags(context, descriptor).dispatch().getInfo();
    }
}
