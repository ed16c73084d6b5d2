package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Starts a stopped domain on the server (StartDomainMsg, answered with ok or error) under a progress
 * dialog titled with the domain's name.
 */
final class DomainStarter extends ManagedTask {

    public DomainStarter(EventContext context, String domainName) {
        super(context, domainName, new StartTask(context, domainName));
    }

    private static final class StartTask extends ManagerTask {
        private static final ManagerMsgAssembler[] ASSEMBLERS = {
                new StartDomainMsg$Assembler()
        };

        private final String domainName;

        StartTask(EventContext context, String domainName) {
            super(context);
            Assert.notNull(domainName);
            this.domainName = domainName;
        }

        @Override
        protected void execute() throws Exception {
            ServiceContext socket = createConnection();
            registerAssemblers(socket, ASSEMBLERS);
            sendExpectingOk(StartDomainMsg.createOutgoing(socket, domainName));
        }
    }
}
