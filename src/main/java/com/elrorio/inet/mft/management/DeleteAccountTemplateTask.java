/*
 * Sends a request to delete one account template, given by template name and owner name, over a
 * fresh management connection, and succeeds only on an OkMsg reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteAccountTemplateTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new DeleteAccountTemplateMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String templateName;
    private final String ownerName;

    // setup ----------------------------------------------------------------------------------------------------------

    public DeleteAccountTemplateTask(EventContext eventContext, String templateName, String ownerName) {
        super(eventContext);
        // Both names must be non-null, checked in the constructor before the task can run.
        Assert.notNull(templateName);
        this.templateName = templateName;
        Assert.notNull(ownerName);
        this.ownerName = ownerName;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        // A new connection per run, with only this message's assembler registered on it.
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        // Any reply other than OkMsg becomes an exception, which ManagerTask records as the task
        // failure.
        sendExpectingOk(DeleteAccountTemplateMsg.createOutgoing(socket, templateName, ownerName));
    }
}
