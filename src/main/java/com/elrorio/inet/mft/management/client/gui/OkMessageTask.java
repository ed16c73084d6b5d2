package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.event.EventContext;

/**
 * A ManagerTask that sends the server one message and expects ok (a failure is what the server reports); the
 * subclass makes the message over the new connection.
 */
abstract class OkMessageTask extends ManagerTask {
    private final ManagerMsgAssembler[] assemblers;

    OkMessageTask(EventContext context, ManagerMsgAssembler assembler) {
        super(context);
        assemblers = new ManagerMsgAssembler[] {assembler};
    }

    /** The message to send over the given connection. */
    protected abstract ManagerMsg createMessage(ServiceContext socket) throws Exception;

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(createMessage(socket));
    }
}
