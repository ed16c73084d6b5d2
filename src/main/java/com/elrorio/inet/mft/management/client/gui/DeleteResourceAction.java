/*
 * Deletes the resource selected in a table, but only after the user confirms. The selected view
 * row is mapped through the TableSorter to a model index, and that index selects the descriptor
 * from the ResourceList. The resource is removed on the target by ResourceRemover, and only then
 * removed from the list. Removal failures are fired as ErrorEvents.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteResourceAction extends ContextAction {

    /**
     * Indexes 0 and 1 go to the superclass; indexes 3 and 2 are passed, in that order, to the
     * Confirmation dialog.
     */
    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    private final JTable table;
    private final ResourceList resources;
    private final String targetName;

    public DeleteResourceAction(EventContext context, String targetName, JTable table, ResourceList resources) {
        super(context, labels[0], labels[1]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(targetName);
        this.targetName = targetName;
        Assert.notNull(resources);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent actionevent) {
        int row = table.getSelectedRow();
        // A row of -1 means nothing is selected, so the action does nothing.
        if (row == -1) {
            return;
        }
        // The table's model must be a TableSorter, otherwise the cast throws outside the try. The
        // mapping is needed because a sorted view row differs from the list index; for example,
        // view row 0 may be list entry 4.
        int index = ((TableSorter) table.getModel()).modelIndex(row);
        ResourceDescriptor descriptor = resources.get(index);
        if (!confirmDelete(descriptor)) {
            return;
        }
        try {
            // Removal on the target comes first, so if it throws the list entry is kept and stays
            // in step with the target.
            new ResourceRemover(context, targetName, descriptor.getName()).execute();
            resources.remove(index);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean confirmDelete(ResourceDescriptor descriptor) {
        return new Confirmation(context, labels[3], labels[2]).show(descriptor);
    }

    /**
     * Changes only a one-char input, by XOR with a fixed constant.
     */
    private static char[] decodeChars(String name) {
        char[] a = name.toCharArray();
        if (a.length == 1) {
            a[0] ^= 0x7b;
        }
        return a;
    }

    /**
     * XORs each char with a key that cycles over five values by index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, n; i < (n = a.length); ++i) {
            a[i] = (char) (a[i] ^ ((char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 123 : 44) : 22) : 36) : 91)));
        }
        return new String(a).intern();
    }
}
