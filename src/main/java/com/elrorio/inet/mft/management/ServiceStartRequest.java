package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.event.EventContext;

/**
 * The server starts all its domains (StartDomainsMsg, answered with ok or error).
 */
public final class ServiceStartRequest extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StartDomainsMsg$Assembler()
    };

    // setup ----------------------------------------------------------------------------------------------------------

    public ServiceStartRequest(EventContext eventContext) {
        super(eventContext);
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(StartDomainsMsg.createOutgoing(socket));
    }
}
