package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the authentication service of a domain on the server.
 */
public final class ServiceCommand extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetAuthenticationServiceMsg$Assembler()
    };

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public ServiceCommand(EventContext eventContext, String domainName, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetAuthenticationServiceMsg.createOutgoing(socket, domainName, descriptor));
    }
}
