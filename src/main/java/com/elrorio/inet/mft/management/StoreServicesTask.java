package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the transport services of a domain and their configurations on the server.
 */
public final class StoreServicesTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetTransportServicesMsg$Assembler()
    };

    private final String domainName;
    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;

    public StoreServicesTask(EventContext eventContext, String domainName, ServiceDescriptor[] descriptors,
                             Configuration[] configurations) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetTransportServicesMsg.createOutgoing(socket, domainName, descriptors, configurations));
    }
}
