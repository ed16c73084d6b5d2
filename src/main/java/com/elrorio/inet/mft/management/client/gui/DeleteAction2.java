package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg$Assembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * The "remove" button of a domain's monitors page (DirectoryMonitorPanel2): after a confirmation the server deletes
 * the selected monitor (DeleteMonitorMsg) and the table drops it.
 */
final class DeleteAction2 extends ContextAction {
    private static final String name = "";
    private static final String description = "";
    private static final String confirmTitle = "";
    private static final String confirmMessage = "";
    private static final String titleKey = "";

    private final String domainName;
    private final JTable table;
    private final DirectoryMonitorTableModel monitors;

    public DeleteAction2(EventContext context, String domainName, JTable table, DirectoryMonitorTableModel monitors) {
        super(context, name, description);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        int index = ((TableSorter) table.getModel()).modelIndex(row);
        DirectoryMonitor monitor = monitors.getMonitor(index);
        if (!new Confirmation(context, confirmTitle, confirmMessage).show(monitor.getName())) {
            return;
        }
        try {
            new MonitorDeletion(context, domainName, monitor.getName()).run();
            monitors.removeMonitor(index);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private static final class MonitorDeletion extends ManagedTask {
        MonitorDeletion(EventContext context, String domainName, String monitorName) {
            super(context, titleKey, new OkMessageTask(context, new DeleteMonitorMsg$Assembler()) {
                protected ManagerMsg createMessage(ServiceContext socket) {
                    return DeleteMonitorMsg.createOutgoing(socket, domainName, monitorName);
                }
            });
        }

        void run() throws Throwable {
            start();
            assertSuccess();
        }
    }
}
