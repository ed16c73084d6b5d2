package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * The server stops a running domain (StopDomainMsg, answered with ok or error).
 */
public final class ServiceDescriptorLoader extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StopDomainMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String domainName;

    // setup ----------------------------------------------------------------------------------------------------------

    public ServiceDescriptorLoader(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(StopDomainMsg.createOutgoing(socket, domainName));
    }
}
