package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Removes a service from a domain on the server.
 */
public final class ServiceRequest extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new DeleteServiceMessage$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String domainName;
    private final ServiceDescriptor descriptor;

    // setup ----------------------------------------------------------------------------------------------------------

    public ServiceRequest(EventContext eventContext, String domainName, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    // queries --------------------------------------------------------------------------------------------------------

    /**
     * Retrieves the message of the failure, or null when the service was removed.
     */
    public String getErrorMessage() {
        if (failure == null) {
            return null;
        }
        return failure.getMessage() != null ? failure.getMessage() : failure.toString();
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(DeleteServiceMessage.createOutgoing(socket, domainName, descriptor));
    }
}
