package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Has the server synchronize its state with the other server of a failover pair.
 */
public final class FailoverTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SyncServerStateMsg$Assembler()
    };

    private final ManagerConfiguration otherServer;
    private final String substitution;
    private final boolean forceStart;

    public FailoverTask(EventContext eventContext, ManagerConfiguration otherServer, String substitution,
                        boolean forceStart) {
        super(eventContext);
        Assert.notNull(otherServer);
        this.otherServer = otherServer;
        this.substitution = substitution;
        this.forceStart = forceStart;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SyncServerStateMsg.createOutgoing(socket, otherServer, substitution, forceStart));
    }
}
