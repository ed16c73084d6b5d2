package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes a report of a domain on the server.
 */
public final class ReportDeleteRequest extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new DeleteReportMsg$Assembler()
    };

    private final String domainName;
    private final String reportName;

    public ReportDeleteRequest(EventContext eventContext, String domainName, String reportName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    /**
     * Retrieves the failure, or null when the report was deleted.
     */
    public Throwable getError() {
        return failure;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(DeleteReportMsg.createOutgoing(socket, domainName, reportName));
    }
}
