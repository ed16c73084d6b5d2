/*
 * Edits the directory monitor selected in a table. It first checks that the directory monitor
 * service is permitted, then shows a dialog prefilled with the monitor, builds the updated monitor
 * from the dialog's panel and starts it with MonitorStartTask. Only after that start succeeds does
 * it replace the entry in the DirectoryMonitorTableModel. The table's model must be a TableSorter
 * over that model so view rows can be mapped back to model indexes. Failures while checking or
 * starting are fired as ErrorEvents instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditMonitorAction extends ContextAction {

    private static final String actionNameKey;
    private static final String descriptionKey =
            decodeChars(prepareChars(""));

    private static final String dialogTitleKey;

    private static final String notificationTitleKey;
    private static final String notificationMessageKey = decodeChars(prepareChars(""));

    /**
     * The table supplies the selected view row; its model is cast to TableSorter in
     * actionPerformed.
     */
    private final JTable table;
    private final DirectoryMonitorTableModel monitors;
    /**
     * Passed both to the edit panel and to the start task, so the dialog and the server call use
     * the same directory.
     */
    private final String directoryPath;

    static {
        notificationTitleKey = decodeChars(prepareChars(""));
        actionNameKey = decodeChars(prepareChars(""));
        dialogTitleKey = decodeChars(prepareChars(""));
    }

    public EditMonitorAction(EventContext context, String directoryPath, JTable table, DirectoryMonitorTableModel monitors) {
        // All three arguments are asserted non-null, so a half-built action can't exist.
        super(context, actionNameKey, descriptionKey);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(monitors);
        this.monitors = monitors;

        Assert.notNull(directoryPath);
        this.directoryPath = directoryPath;
    }

    public void actionPerformed(ActionEvent ae) {
        // When the service isn't permitted, checkService has already shown a notification or fired
        // an error, so there is nothing more to do here.
        if (!checkService()) {
            return;
        }

        int row = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (row == -1) {
            return;
        }

        // The selected row is a view index of the sorted table; modelIndex converts it, so if
        // sorting shows model row 3 at view row 0, a row of 0 gives an ix of 3. Any other model
        // type fails this cast with a ClassCastException.
        TableSorter sorter = (TableSorter) table.getModel();
        int ix = sorter.modelIndex(row);
        DirectoryMonitor monitor = monitors.getMonitor(ix);

        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, directoryPath, monitor);
        String title = new StringResource(context, dialogTitleKey).toString();
        // The dialog is created without an owner window.
        StandardDialog dialog = new StandardDialog(null, title, panel, context);
        // A canceled dialog leaves the stored monitor unchanged.
        boolean canceled = showDialog(dialog);
        if (canceled) {
            return;
        }

        // The monitor is rebuilt from the edited panel values, not from the object that was passed
        // in.
        DirectoryMonitor updatedMonitor = panel.buildMonitor();
        try {
            MonitorStartTask task = new MonitorStartTask(context, directoryPath, updatedMonitor);
            task.startAndAssert();

            // Runs only after startAndAssert returns normally, so when starting fails the table
            // keeps the old monitor and the error is shown instead.
            monitors.setMonitor(ix, updatedMonitor);
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }

    }

    /**
     * Disposes the dialog before reading its cancel flag and returns true when the user canceled.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Returns true when the NetworkInfoProvider allows DirectoryMonitorServiceDescriptor.
     * Otherwise it shows a notification carrying the license's product name and returns false. An
     * exception from the lookup is fired as an ErrorEvent and also counts as not allowed.
     */
    private boolean checkService() {
        try {
            NetworkInfoProvider accessPolicy = NetworkInfoProvider.getInstance(context);
            boolean allowed = accessPolicy.isAllowed(DirectoryMonitorServiceDescriptor.class);
            if (allowed) {
                return true;
            } else {
                String restrictionMessage = accessPolicy.getLicense().getProductName();
                notifyServiceMissing(restrictionMessage);
                return false;
            }
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
            return false;
        }
    }

    private void notifyServiceMissing(String restrictionMessage) {
        // The product name is passed to show as the text inserted into the notification.
        new Notification(context, notificationTitleKey, notificationMessageKey).show(restrictionMessage);
    }

    /**
     * Only a one-character input is flipped, with 0x71; other inputs are returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x71;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeChars(char[] cs) {
        // Each character is XORed in place with the key for its index modulo 5, and the result is
        // interned. Cases 3 and 4 share the same key.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 113;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
