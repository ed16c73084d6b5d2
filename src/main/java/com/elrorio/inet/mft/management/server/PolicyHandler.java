package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Handler;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg$Assembler;
import com.elrorio.inet.mft.management.messages.KickUserMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Handler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IpAccessRulesEvent;
import com.elrorio.inet.mft.security.IpAccessRulesRequestEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Answers the management client's messages about a domain's IP access policy: reads the rules of the
 * domain's IP access service ({@link IpAccessRulesRequestEvent}) and replaces them ({@link IpAccessRulesEvent});
 * and disconnects a user's sessions in a domain, disabling the account if asked ({@link KickUserMsg}): each
 * domain gets a {@link UserSessionTracker} when it is created or loaded.
 *
 * @see BaseManagerService
 */
public class PolicyHandler extends BaseManagerService implements UpdateHandler, ManagedTemplate,
        GetAccessRulesMsg$Handler, SetAccessRulesMsg$Handler, KickUserMsg$Handler {

    protected static final ManagerMsgAssembler[] assemblers = {
            new GetAccessRulesMsg$Assembler(),
            new AccessRulesMsg$Assembler(),
            new SetAccessRulesMsg$Assembler(),
            new KickUserMsg$Assembler()
    };

    private final Map trackers = new WeakHashMap();

    public PolicyHandler(EventContext context) {
        super(context);
        this.context.bind(ConnectionEvent2.class, this);
        this.context.bind(ServiceEvent.class, this);
    }

    public void handle(ServiceEvent event) {
        Domain domain = event.getDescriptor();
        synchronized (trackers) {
            if (!trackers.containsKey(domain)) {
                trackers.put(domain, new UserSessionTracker(domain));
            }
        }
    }

    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
        connection.bind(GetAccessRulesMsg.class, this);
        connection.bind(SetAccessRulesMsg.class, this);
        connection.bind(KickUserMsg.class, this);
        registerAssemblers(connection, assemblers);
    }

    public void handle(GetAccessRulesMsg msg) {
        UserDataManager.answer(msg, () -> {
            Domain domain = findDomain(msg.getDomainName());
            IPAccessRule[] rules = new IpAccessRulesRequestEvent(domain).fire().getRules();
            new AccessRulesMsg(msg.getConnection(), msg.getId(), rules).send();
        });
    }

    public void handle(SetAccessRulesMsg msg) {
        UserDataManager.answer(msg, () -> {
            Domain domain = findDomain(msg.getDomainName());
            new IpAccessRulesEvent(domain, msg.getRules()).fire();
            sendOk(msg);
        });
    }

    public void handle(KickUserMsg msg) {
        UserDataManager.answer(msg, () -> {
            Domain domain = findDomain(msg.getDomainName());
            UserSessionTracker tracker;
            synchronized (trackers) {
                tracker = (UserSessionTracker) trackers.get(domain);
            }
            if (tracker != null) {
                tracker.disconnectUser(msg.getAccountName());
            }
            if (msg.getDisableAccount()) {
                Account account = domain.post(new AccountLookupRequest(msg.getAccountName())).getAccount();
                if (account != null) {
                    account.setEnabled(false);
                    new AccountEvent2(domain, account).dispatch();
                }
            }
            sendOk(msg);
        });
    }
}
