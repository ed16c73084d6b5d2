package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets a domain's restriction services (limits, quotas, access rules) on the server
 * (SetRestrictionServicesMsg, answered with ok or error).
 */
public final class ServicesWorker extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetRestrictionServicesMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String domainName;
    private final ServiceDescriptor[] descriptors;

    // setup ----------------------------------------------------------------------------------------------------------

    public ServicesWorker(EventContext eventContext, String domainName, ServiceDescriptor[] descriptors) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetRestrictionServicesMsg.createOutgoing(socket, domainName, descriptors));
    }
}
