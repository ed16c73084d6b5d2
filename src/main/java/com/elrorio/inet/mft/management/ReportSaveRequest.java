package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a report of a domain on the server.
 */
public final class ReportSaveRequest extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StoreReportMsg$Assembler()
    };

    private final String domainName;
    private final Report report;

    public ReportSaveRequest(EventContext eventContext, String domainName, Report report) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(report);
        this.report = report;
    }

    /**
     * Retrieves the failure, or null when the report was stored.
     */
    public Throwable getError() {
        return failure;
    }

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(StoreReportMsg.createOutgoing(socket, domainName, report));
    }
}
