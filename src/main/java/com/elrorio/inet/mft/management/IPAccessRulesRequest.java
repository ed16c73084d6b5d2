package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Fetches the IP access rules of a domain from the server.
 */
public final class IPAccessRulesRequest extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetAccessRulesMsg$Assembler(),
        new AccessRulesMsg$Assembler()
    };

    private final String domainName;
    private IPAccessRule[] rules;

    public IPAccessRulesRequest(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    @Override
    protected void execute() throws Exception {
        rules = null;
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        rules = ((AccessRulesMsg) sendExpecting(GetAccessRulesMsg.createOutgoing(socket, domainName), AccessRulesMsg.class)).getRules();
    }
}
