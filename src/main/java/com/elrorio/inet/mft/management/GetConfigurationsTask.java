package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.event.EventContext;

/**
 * Fetches the default service configurations from the server.
 */
public final class GetConfigurationsTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetDefaultConfigurationsMsg$Assembler(),
        new DefaultConfigurationsMsg$Assembler()
    };

    private Configuration[] configurations;

    public GetConfigurationsTask(EventContext eventContext) {
        super(eventContext);
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    @Override
    protected void execute() throws Exception {
        configurations = null;
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        configurations = ((DefaultConfigurationsMsg) sendExpecting(GetDefaultConfigurationsMsg.createOutgoing(socket), DefaultConfigurationsMsg.class)).getConfigurations();
    }
}
