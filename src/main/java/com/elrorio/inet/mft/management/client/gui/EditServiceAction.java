/*
 * Implements an action that edits the service descriptor in the selected row of a table backed by
 * ServiceTableModel. It opens a ServiceDescriptorDialog filled in with that descriptor. Cancelling
 * leaves the model unchanged; otherwise the result is written back to the same row. If the edited
 * descriptor differs from the original and the model already contains it, a notification shows the
 * clashing descriptor and the dialog may open again. Nothing happens when no row is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditServiceAction extends ContextAction {
    private static final String name = decode(prepare(""));
    private static final String description;

    private static final String title = decode(prepare(""));
    private static final String message;

    /**
     * The table's model must be a ServiceTableModel, because actionPerformed casts it without
     * checking.
     */
    private final JTable table;

    static {
        description = decode(prepare(""));
        message = decode(prepare(""));
    }

    public EditServiceAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    @Override public void actionPerformed(ActionEvent ignore) {
        // ClientFlags.initialized is read once before the dialog opens, so a change to it while
        // the dialog is shown does not affect the loop below.
        boolean initialized = ClientFlags.initialized;
        int row = table.getSelectedRow();
        // -1 is JTable's result when no row is selected.
        if (row == -1) {
            return;
        }
        ServiceTableModel model = (ServiceTableModel) table.getModel();
        ServiceDescriptor descriptor = model.getDescriptor(row);
        ServiceDescriptorDialog dialog = new ServiceDescriptorDialog(context, descriptor);
        ServiceDescriptor newDescriptor;
        // Reopen the dialog while the edited descriptor clashes with another row.
        do {
            if (showDialog(dialog)) {
                return;
            }
            newDescriptor = dialog.getDescriptor();
            // An unchanged descriptor is accepted even though the model contains it, because the
            // match is its own row.
            if (descriptor.equals(newDescriptor) || !model.contains(newDescriptor)) {
                break;
            }
            notifyConflict(newDescriptor);
        } while (!initialized);
        model.setDescriptor(row, newDescriptor);
    }

    /**
     * Shows the dialog, which blocks here if it is modal, then disposes it. Returns true on
     * cancel; getDescriptor is still read from the dialog after disposal.
     */
    private boolean showDialog(ServiceDescriptorDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * The clashing descriptor itself is passed as the argument shown in the message.
     */
    private void notifyConflict(ServiceDescriptor descriptor) {
        new Notification(context, title, message).show(descriptor);
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        // A one-character input gets an extra XOR on its only char before decode applies the
        // positional key; other lengths pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
