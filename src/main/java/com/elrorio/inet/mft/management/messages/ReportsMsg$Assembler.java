/*
 * Serializes and rebuilds ReportsMsg by writing its entire Report array as one object through
 * XmlObjectAssembler and reading it back with a cast to Report[].
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReportsMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        // Type code 101 is the value this assembler reports for ReportsMsg.
        return 101;
    }


    public Class getMessageClass() {
        return ReportsMsg.class;
    }


    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        ReportsMsg reportsMsg = (ReportsMsg) msg;
        Report[] reports = reportsMsg.getReports();
        XmlObjectAssembler.store(reports, os);
    }


    public ManagerMsg restore(ConnectionContext serviceContext,
                              long id,
                              InputStream is) throws IOException {
        // A result that is not a Report array fails the cast with ClassCastException.
        Report[] reportArray = (Report[]) XmlObjectAssembler.restore(is);
        return new ReportsMsg(serviceContext, id, reportArray);
    }
}
