package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Fetches the reports of a domain from the server.
 */
public final class ReportsFetchTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetReportsMsg$Assembler(),
        new ReportsMsg$Assembler()
    };

    private final String domainName;
    private Report[] reports;

    public ReportsFetchTask(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Report[] getReports() {
        return reports;
    }

    /**
     * Retrieves the message of the failure, or null when the reports were fetched.
     */
    public String getErrorMessage() {
        if (failure == null) {
            return null;
        }
        return failure.getMessage() != null ? failure.getMessage() : failure.toString();
    }

    @Override
    protected void execute() throws Exception {
        reports = null;
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        reports = ((ReportsMsg) sendExpecting(GetReportsMsg.createOutgoing(socket, domainName), ReportsMsg.class)).getReports();
    }
}
