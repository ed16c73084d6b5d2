package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.event.EventContext;

/**
 * Fetches the descriptors of the server's domains.
 */
public final class DomainLister extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetDomainsMsg$Assembler(),
        new DomainsMsg$Assembler()
    };

    private DomainDescriptor[] domains;

    public DomainLister(EventContext eventContext) {
        super(eventContext);
    }

    public DomainDescriptor[] getDomains() {
        return domains;
    }

    @Override
    protected void execute() throws Exception {
        domains = null;
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        domains = ((DomainsMsg) sendExpecting(GetDomainsMsg.createOutgoing(socket), DomainsMsg.class)).getDescriptors();
    }
}
