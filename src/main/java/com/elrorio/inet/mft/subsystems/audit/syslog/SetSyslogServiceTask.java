package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the syslog service of a domain on the server; a null descriptor leaves the domain without one.
 */
public final class SetSyslogServiceTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetSyslogServiceMsg$Assembler()
    };

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public SetSyslogServiceTask(EventContext eventContext, String domainName, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    /**
     * Runs the task and throws its failure.
     */
    public void perform() throws Throwable {
        run();
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetSyslogServiceMsg.createOutgoing(socket, domainName, descriptor));
    }
}
