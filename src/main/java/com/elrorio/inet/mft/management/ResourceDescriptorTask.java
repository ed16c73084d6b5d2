package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Stores a remote resource of a domain on the server.
 */
public final class ResourceDescriptorTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StoreResourceMsg$Assembler()
    };

    private final String domainName;
    private final ResourceDescriptor descriptor;

    public ResourceDescriptorTask(EventContext eventContext, String domainName, ResourceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(StoreResourceMsg.createOutgoing(socket, domainName, descriptor));
    }
}
