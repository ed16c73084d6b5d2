package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Fetches the statistics of a domain from the server.
 */
public final class AccessPolicy extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetStatisticsMsg$Assembler(),
        new StatisticsMsg$Assembler()
    };

    private final String domainName;
    private Statistics statistics;

    public AccessPolicy(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    @Override
    protected void execute() throws Exception {
        statistics = null;
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        statistics = ((StatisticsMsg) sendExpecting(GetStatisticsMsg.createOutgoing(socket, domainName), StatisticsMsg.class)).getStatistics();
    }
}
