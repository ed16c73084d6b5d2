/*
 * Asks the server to delete one account, identified by login and group name, over a new management
 * connection, and fails the task unless the server replies with an OkMsg.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteAccountTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new DeleteAccountMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String login;
    private final String groupName;

    // setup ----------------------------------------------------------------------------------------------------------

    public DeleteAccountTask(EventContext eventContext, String login, String groupName) {
        super(eventContext);
        // Both values are required, so a null is rejected at construction rather than when the
        // message is built.
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        // Each run opens its own connection and registers the delete-account assembler on it
        // before sending.
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        // sendExpectingOk throws on a missing, error or unexpected reply, and the task framework
        // records that failure.
        sendExpectingOk(DeleteAccountMsg.createOutgoing(socket, login, groupName));
    }
}
