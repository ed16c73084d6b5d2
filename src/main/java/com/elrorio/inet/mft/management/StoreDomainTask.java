/*
 * Sends one domain descriptor to the server to be stored, using a new management connection per
 * run, and requires an OkMsg reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreDomainTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StoreDomainMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final DomainDescriptor domain;

    // setup ----------------------------------------------------------------------------------------------------------

    public StoreDomainTask(EventContext eventContext, DomainDescriptor domain) {
        super(eventContext);
        // A descriptor is required; null is rejected before the task can run.
        Assert.notNull(domain);
        this.domain = domain;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        // Connects and registers the store-domain assembler so the outgoing message can be built
        // on this connection.
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        // Non-OK replies and missing replies throw, and the task framework records the exception
        // as the failure.
        sendExpectingOk(StoreDomainMsg.createOutgoing(socket, domain));
    }
}
