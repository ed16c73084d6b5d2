package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.NameEvent;
import com.elrorio.inet.mft.TextEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.AccountsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.security.FailedLoginBlocker;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRuleManager;
import com.elrorio.inet.mft.security.IpAccessRulesEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the management client's messages about user data: the accounts and groups of a domain (read,
 * stored and deleted through the domain's account store: AccountsEvent, AccountEvent2, TextEvent,
 * GroupsEvent, GroupEvent, NameEvent; the accounts come with their transfer quotas) and the security
 * settings of the management service (the addresses that may manage the server and the authentication
 * limits), which it keeps in its data file. The stored address rules are checked for each management
 * connection by an {@link IPAccessRuleManager} on the server; with no rules stored no address is refused.
 * With the authentication limits stored, a {@link FailedLoginBlocker} on the server blocks an address through
 * the rules after too many failed management logins.
 */
public class UserDataManager extends BaseManagerService implements UpdateHandler,
        GetAccountsMsg$Handler, StoreAccountMsg$Handler, DeleteAccountMsg$Handler,
        GetGroupsMsg$Handler, StoreGroupMsg$Handler, DeleteGroupMsg$Handler,
        GetSecurityServiceConfigurationMsg$Handler, SetSecurityServiceConfigurationMsg$Handler, AccessPolicy {

    private static final ManagerMsgAssembler[] assemblers = {
            new GetAccountsMsg$Assembler(),
            new AccountsMsg$Assembler(),
            new StoreAccountMsg$Assembler(),
            new DeleteAccountMsg$Assembler(),
            new GetGroupsMsg$Assembler(),
            new GroupsMsg$Assembler(),
            new StoreGroupMsg$Assembler(),
            new DeleteGroupMsg$Assembler(),
            new GetSecurityServiceConfigurationMsg$Assembler(),
            new SecurityServiceConfigurationMsg$Assembler(),
            new SetSecurityServiceConfigurationMsg$Assembler()
    };

    private final DataFile<SecurityServiceConfiguration> file;
    private volatile SecurityServiceConfiguration configuration;
    private IPAccessRuleManager accessRules;
    private FailedLoginBlocker blocker;

    public UserDataManager(EventContext context, DataFile<SecurityServiceConfiguration> file) throws IOException {
        super(context);
        Assert.notNull(file);
        this.file = file;
        this.configuration = file.readAllowed() ? file.read()
                : new SecurityServiceConfiguration(new IPAccessRule[0], null, null, null, null);
        applyRules(configuration);
        context.bind(ConnectionEvent2.class, this);
        context.bind(TimeoutEvent.class, this);
    }

    /**
     * A new management connection has the stored authentication timeout to send its password.
     */
    public void handle(TimeoutEvent event) {
        Long timeout = configuration.getAuthenticationTimeout();
        if (timeout != null) {
            event.setTimeout(timeout.longValue());
        }
    }

    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
        connection.bind(GetAccountsMsg.class, this);
        connection.bind(StoreAccountMsg.class, this);
        connection.bind(DeleteAccountMsg.class, this);
        connection.bind(GetGroupsMsg.class, this);
        connection.bind(StoreGroupMsg.class, this);
        connection.bind(DeleteGroupMsg.class, this);
        connection.bind(GetSecurityServiceConfigurationMsg.class, this);
        connection.bind(SetSecurityServiceConfigurationMsg.class, this);
        registerAssemblers(connection, assemblers);
    }

    public void handle(GetAccountsMsg msg) {
        answer(msg, () -> {
            Domain domain = findDomain(msg.getDomainName());
            new AccountsMsg(msg.getConnection(), msg.getId(), new AccountsEvent(domain).dispatch().getAccounts(),
                    getQuotas(domain)).send();
        });
    }

    public void handle(StoreAccountMsg msg) {
        answer(msg, () -> {
            new AccountEvent2(findDomain(msg.getDomainName()), msg.getAccount()).dispatch();
            sendOk(msg);
        });
    }

    public void handle(DeleteAccountMsg msg) {
        answer(msg, () -> {
            new TextEvent(findDomain(msg.getDomainName()), msg.getAccountName()).dispatch();
            sendOk(msg);
        });
    }

    public void handle(GetGroupsMsg msg) {
        answer(msg, () -> {
            Domain domain = findDomain(msg.getDomainName());
            new GroupsMsg(msg.getConnection(), msg.getId(), new GroupsEvent(domain).dispatch().getGroups()).send();
        });
    }

    public void handle(StoreGroupMsg msg) {
        answer(msg, () -> {
            new GroupEvent(findDomain(msg.getDomainName()), msg.getGroup()).dispatch();
            sendOk(msg);
        });
    }

    public void handle(DeleteGroupMsg msg) {
        answer(msg, () -> {
            new NameEvent(findDomain(msg.getDomainName()), msg.getGroupName()).dispatch();
            sendOk(msg);
        });
    }

    public void handle(GetSecurityServiceConfigurationMsg msg) {
        new SecurityServiceConfigurationMsg(msg.getConnection(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    public synchronized void handle(SetSecurityServiceConfigurationMsg msg) {
        try {
            SecurityServiceConfiguration newConfiguration = msg.getConfiguration();
            file.write(newConfiguration);
            configuration = newConfiguration;
            applyRules(newConfiguration);
            sendOk(msg);
        } catch (Throwable e) {
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The answer to a message about a domain, given by {@link #answer}.
     */
    interface DomainAnswer {
        void run() throws Throwable;
    }

    /**
     * Gives the answer to the message: an unknown domain is answered with the generic error, any other failure
     * with its message; the message is handled either way. PolicyHandler answers its messages with it too.
     */
    static void answer(ManagerMsg msg, DomainAnswer body) {
        try {
            body.run();
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable e) {
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The transfer quotas of the domain's accounts by login; none when the quota service doesn't run.
     */
    private Map getQuotas(Domain domain) {
        try {
            return new AccountsMapRequest(context, domain).execute().getAccountsMap();
        } catch (HandleException e) {
            return new HashMap();
        }
    }

    private synchronized void applyRules(SecurityServiceConfiguration configuration) {
        IPAccessRule[] rules = configuration.getRules();
        if (blocker != null) {
            blocker.destroy();
            blocker = null;
        }
        if (configuration.getMaxAuthenticationAttempts() != null) {
            blocker = new FailedLoginBlocker(context, configuration.getMaxAuthenticationAttempts(),
                    configuration.getMaxAuthenticationTimeout(), configuration.getRestoringTimeout());
            if (rules == null || rules.length == 0) {
                rules = new IPAccessRule[]{new IPAccessRule(Wildcard.ASTERISK, "", true)};
            }
        }
        if (rules == null || rules.length == 0) {
            if (accessRules != null) {
                accessRules.destroy();
                accessRules = null;
            }
            return;
        }
        if (accessRules == null) {
            accessRules = new IPAccessRuleManager(context, rules);
        } else {
            new IpAccessRulesEvent(context, rules).fire();
        }
    }
}
