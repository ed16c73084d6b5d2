package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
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
        super(context, domainName, new OkMessageTask(context, new StartDomainMsg$Assembler()) {
            {
                Assert.notNull(domainName);
            }

            protected ManagerMsg createMessage(ServiceContext socket) {
                return StartDomainMsg.createOutgoing(socket, domainName);
            }
        });
    }
}
