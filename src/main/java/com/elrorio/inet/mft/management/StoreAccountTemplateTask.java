/*
 * Stores an account template under a given name on the server through one request, and treats
 * anything other than an OkMsg reply as failure.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreAccountTemplateTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StoreAccountTemplateMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String templateName;
    private final AccountTemplate template;

    // setup ----------------------------------------------------------------------------------------------------------

    public StoreAccountTemplateTask(EventContext eventContext, String templateName, AccountTemplate template) {
        super(eventContext);
        // The name and template must be non-null and cannot change after construction.
        Assert.notNull(templateName);
        this.templateName = templateName;
        Assert.notNull(template);
        // The template reference is kept, not copied, so it is read only when the message is built
        // in execute.
        this.template = template;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        // A fresh connection with only this message's assembler registered.
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        // The reply check and failure reporting are done by ManagerTask.sendExpectingOk.
        sendExpectingOk(StoreAccountTemplateMsg.createOutgoing(socket, templateName, template));
    }
}
