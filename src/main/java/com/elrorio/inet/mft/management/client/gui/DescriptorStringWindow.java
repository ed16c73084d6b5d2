package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * The server deletes a domain (DeleteDomainMsg, answered with ok or error); DeleteAction runs it.
 */
final class DescriptorStringWindow extends ManagedTask {

    private static final String titleKey = "";

    public DescriptorStringWindow(EventContext context, String domainName) {
        super(context, titleKey, new DeleteDomainTask(context, domainName));
    }

    public void run() throws Throwable {
        start();
        assertSuccess();
    }

    private static final class DeleteDomainTask extends ManagerTask {
        private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
            new DeleteDomainMsg$Assembler()
        };

        private final String domainName;

        DeleteDomainTask(EventContext context, String domainName) {
            super(context);
            Assert.notNull(domainName);
            this.domainName = domainName;
        }

        @Override
        protected void execute() throws Exception {
            ServiceContext socket = createConnection();
            registerAssemblers(socket, assemblers);
            sendExpectingOk(DeleteDomainMsg.createOutgoing(socket, domainName));
        }
    }
}
