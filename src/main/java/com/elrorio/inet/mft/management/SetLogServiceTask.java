package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the log service of a domain and its configuration on the server.
 */
public final class SetLogServiceTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetLogServiceMsg$Assembler()
    };

    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;

    public SetLogServiceTask(EventContext eventContext, String domainName, ServiceDescriptor descriptor,
                             LogConfiguration configuration) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.descriptor = descriptor;
        this.configuration = configuration;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetLogServiceMsg.createOutgoing(socket, domainName, descriptor, configuration));
    }
}
