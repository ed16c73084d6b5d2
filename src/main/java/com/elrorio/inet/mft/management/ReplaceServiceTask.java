/*
 * Asks the server to replace a named service's descriptor with a replacement descriptor and
 * requires an OkMsg reply. The three values are kept in mutable fields, so setters called before
 * the task runs change what execute sends.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class ReplaceServiceTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new ReplaceServiceMessage$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private String serviceName;
    /**
     * The only one of the three values that is not null-checked, so it may be sent as null.
     */
    private ServiceDescriptor serviceDescriptor;
    private ServiceDescriptor replacementDescriptor;

    // setup ----------------------------------------------------------------------------------------------------------

    public ReplaceServiceTask(EventContext eventContext, String serviceName,
        ServiceDescriptor serviceDescriptor, ServiceDescriptor replacementDescriptor)
    {
        super(eventContext);
        // The constructor goes through the setters, so it applies the same null checks as later
        // changes.
        setServiceName(serviceName);
        setServiceDescriptor(serviceDescriptor);
        setReplacementDescriptor(replacementDescriptor);
    }
    
    // queries --------------------------------------------------------------------------------------------------------

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // Accepts null, unlike the service name and the replacement descriptor.
        this.serviceDescriptor = serviceDescriptor;
    }

    public ServiceDescriptor getReplacementDescriptor() {
        return replacementDescriptor;
    }

    public void setReplacementDescriptor(ServiceDescriptor replacementDescriptor) {
        // A replacement descriptor is always required.
        Assert.notNull(replacementDescriptor);
        this.replacementDescriptor = replacementDescriptor;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        // Fields are read here at run time, so changes made through the setters before execution
        // are included.
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        // Sends the name and both descriptors in one message; any reply other than OkMsg fails the
        // task.
        sendExpectingOk(ReplaceServiceMessage.createOutgoing(
                socket, serviceName, serviceDescriptor, replacementDescriptor
        ));
    }
}
