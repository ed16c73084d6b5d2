package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.AccountsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Map;

/**
 * Fetches the accounts of a domain and their transfer quotas from the server.
 */
public final class AccountManager extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetAccountsMsg$Assembler(),
        new AccountsMsg$Assembler()
    };

    private final String domainName;
    private Account[] accounts;
    private Map accountMap;

    public AccountManager(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public Map getAccountMap() {
        return accountMap;
    }

    @Override
    protected void execute() throws Exception {
        accounts = null;
        accountMap = null;
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        AccountsMsg msg = (AccountsMsg) sendExpecting(GetAccountsMsg.createOutgoing(socket, domainName), AccountsMsg.class);
        accounts = msg.getAccounts();
        accountMap = msg.getQuotas();
    }
}
