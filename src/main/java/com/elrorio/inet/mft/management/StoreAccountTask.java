/*
 * Sends one account to the server for storage under the given login over a fresh management
 * connection, and succeeds only when the server answers with an OkMsg.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreAccountTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StoreAccountMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final String login;
    private final Account account;

    // setup ----------------------------------------------------------------------------------------------------------

    public StoreAccountTask(EventContext eventContext, String login, Account account) {
        super(eventContext);
        // Login and account must both be non-null; they are fixed at construction.
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(account);
        // The reference is kept, not copied, so changes to the account before execution are
        // included in what is sent.
        this.account = account;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        // One connection per run, with the store-account assembler registered before the message
        // is built.
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(StoreAccountMsg.createOutgoing(socket, login, account));
    }
}
