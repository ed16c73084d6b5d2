/*
 * Asks the server to disconnect a user from a named service, with a flag saying whether the user
 * is notified, and treats any reply other than OkMsg as failure.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class KickUserTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new KickUserMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String userName;
    private final String serviceName;
    private final boolean notifyUser;

    // setup ----------------------------------------------------------------------------------------------------------

    public KickUserTask(EventContext eventContext, String userName, String serviceName, boolean notifyUser) {
        super(eventContext);
        // User and service names are required, while the notify flag has no null case.
        Assert.notNull(userName);
        this.userName = userName;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        this.notifyUser = notifyUser;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        // Opens a connection for this run and registers the kick message assembler before sending.
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        // The three values are sent exactly as given; the reply is checked by sendExpectingOk.
        sendExpectingOk(KickUserMsg.createOutgoing(socket, userName, serviceName, notifyUser));
    }
}
