package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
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
        super(context, titleKey, new StoreMonitorTask(context, domainName, monitor));
    }

    public void startAndAssert() throws Throwable {
        start();
        assertSuccess();
    }

    private static final class StoreMonitorTask extends ManagerTask {
        private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
            new StoreMonitorMsg$Assembler()
        };

        private final String domainName;
        private final DirectoryMonitor monitor;

        StoreMonitorTask(EventContext context, String domainName, DirectoryMonitor monitor) {
            super(context);
            Assert.notNull(domainName);
            this.domainName = domainName;
            Assert.notNull(monitor);
            this.monitor = monitor;
        }

        @Override
        protected void execute() throws Exception {
            ServiceContext socket = createConnection();
            registerAssemblers(socket, assemblers);
            sendExpectingOk(StoreMonitorMsg.createOutgoing(socket, domainName, monitor));
        }
    }
}
