/*
 * Writes a StatisticsMsg body as one XmlObjectAssembler object holding its Statistics, and reads
 * it back the same way.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatisticsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 81;
    }

    public Class getMessageClass() {
        return StatisticsMsg.class;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        // Casts without a check, so another message class throws ClassCastException before
        // anything is written.
        XmlObjectAssembler.store(((StatisticsMsg)message).getStatistics(), outputStream);
    }

    public ManagerMsg restore(ConnectionContext context, long messageId, InputStream inputStream) throws IOException {
        // The cast fails with ClassCastException if the restored object is not a Statistics, and
        // the result goes straight into the constructor.
        Statistics statistics = (Statistics) XmlObjectAssembler.restore(inputStream);
        return new StatisticsMsg(context, messageId, statistics);
    }
}
