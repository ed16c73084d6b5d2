package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a domain's new description on the server (SetDomainParametersMsg, answered with ok or error).
 */
public final class ConnectCommand extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetDomainParametersMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String description;
    private final String domainName;

    // setup ----------------------------------------------------------------------------------------------------------

    public ConnectCommand(EventContext eventContext, String description, String domainName) {
        super(eventContext);
        Assert.notNull(description);
        this.description = description;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetDomainParametersMsg.createOutgoing(socket, domainName, description));
    }
}
