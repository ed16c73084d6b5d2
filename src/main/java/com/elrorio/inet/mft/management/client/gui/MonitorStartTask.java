package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg$Assembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a directory monitor of a domain on the server (StoreMonitorMsg, answered with ok or error); the server
 * (re)starts the monitor. Used by the monitors page's add and edit actions.
 */
final class MonitorStartTask extends ManagedTask {

    private static final String titleKey = "";

    public MonitorStartTask(EventContext context, String domainName, DirectoryMonitor monitor) {
        super(context, titleKey, new OkMessageTask(context, new StoreMonitorMsg$Assembler()) {
            {
                Assert.notNull(domainName);
                Assert.notNull(monitor);
            }

            protected ManagerMsg createMessage(ServiceContext socket) {
                return StoreMonitorMsg.createOutgoing(socket, domainName, monitor);
            }
        });
    }

    public void startAndAssert() throws Throwable {
        start();
        assertSuccess();
    }
}
