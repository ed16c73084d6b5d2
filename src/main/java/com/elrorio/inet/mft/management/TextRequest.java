package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.GetLogMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Fetches the last lines of a domain's log from the server (GetLogMsg, answered with LogMsg).
 */
public final class TextRequest extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetLogMsg$Assembler(),
        new LogMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String domainName;
    private final int lines;
    private String result;

    // setup ----------------------------------------------------------------------------------------------------------

    public TextRequest(EventContext eventContext, String domainName, int lines) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.lines = lines;
    }

    // queries --------------------------------------------------------------------------------------------------------

    public String getResult() {
        return result;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        LogMsg msg = (LogMsg) sendExpecting(GetLogMsg.createOutgoing(socket, domainName, lines), LogMsg.class);
        result = msg.getLog();
    }
}
