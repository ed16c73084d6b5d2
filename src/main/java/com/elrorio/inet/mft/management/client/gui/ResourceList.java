package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The resources of a target, one row each: the resource's name.
 */
final class ResourceList extends AbstractTableModel {

    private final List resources;

    public ResourceList(ResourceDescriptor[] resources) {
        this.resources = new ArrayList(Arrays.asList(resources));
    }

    public ResourceDescriptor get(int index) {
        return (ResourceDescriptor) resources.get(index);
    }

    public ResourceDescriptor getResource(int index) {
        return get(index);
    }

    public void add(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        resources.add(descriptor);
        fireTableDataChanged();
    }

    public void remove(int index) {
        resources.remove(index);
        fireTableDataChanged();
    }

    /**
     * Whether a resource of the same name is in the list.
     */
    public boolean contains(ResourceDescriptor descriptor) {
        for (int i = 0; i < resources.size(); i++) {
            if (get(i).getName().equals(descriptor.getName())) {
                return true;
            }
        }
        return false;
    }

    public int getRowCount() {
        return resources.size();
    }

    public int getColumnCount() {
        return 1;
    }

    public Object getValueAt(int row, int column) {
        return get(row).getName();
    }
}
