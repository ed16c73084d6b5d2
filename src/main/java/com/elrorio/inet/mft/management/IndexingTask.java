package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.event.EventContext;

/**
 * Starts a full re-index of the searched files on the server.
 */
public final class IndexingTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StartFileIndexingMsg$Assembler()
    };

    public IndexingTask(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(StartFileIndexingMsg.createOutgoing(socket));
    }
}
