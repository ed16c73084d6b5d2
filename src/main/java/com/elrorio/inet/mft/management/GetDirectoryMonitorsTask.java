package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Fetches the directory monitors of a domain from the server (GetDirectoryMonitorsMsg, answered with
 * DirectoryMonitorsMsg).
 */
public final class GetDirectoryMonitorsTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetDirectoryMonitorsMsg$Assembler(),
        new DirectoryMonitorsMsg$Assembler()
    };

    private final String domainName;
    private DirectoryMonitor[] monitors;

    public GetDirectoryMonitorsTask(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        DirectoryMonitorsMsg msg = (DirectoryMonitorsMsg) sendExpecting(GetDirectoryMonitorsMsg.createOutgoing(socket, domainName), DirectoryMonitorsMsg.class);
        monitors = msg.getMonitors();
    }
}
