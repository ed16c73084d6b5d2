package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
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
        super(context, titleKey, new OkMessageTask(context, new DeleteDomainMsg$Assembler()) {
            {
                Assert.notNull(domainName);
            }

            protected ManagerMsg createMessage(ServiceContext socket) {
                return DeleteDomainMsg.createOutgoing(socket, domainName);
            }
        });
    }

    public void run() throws Throwable {
        start();
        assertSuccess();
    }
}
