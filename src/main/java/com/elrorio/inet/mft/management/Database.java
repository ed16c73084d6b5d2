package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores the IP access rules of a domain on the server.
 */
public final class Database extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetAccessRulesMsg$Assembler()
    };

    private final String domainName;
    private final IPAccessRule[] rules;

    public Database(EventContext eventContext, String domainName, IPAccessRule[] rules) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rules);
        this.rules = rules;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetAccessRulesMsg.createOutgoing(socket, domainName, rules));
    }
}
