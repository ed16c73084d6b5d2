package com.elrorio.inet.mft.management.client.api;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.client.ClientController;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.AccountsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.FileSource;

/**
 * The command-line tools' access to the server's management service: each call is one request and reply
 * over the session that the client configuration file describes.
 */
public class Manager {

    private final CommonEventContext context;

    public Manager(String configFile) throws ManagerException {
        Assert.notNull(configFile);
        context = new CommonEventContext();
        try {
            new ClientController(context, new FileSource(configFile));
        } catch (Exception e) {
            throw new ManagerException(e.getMessage(), e);
        }
    }

    public CommonEventContext getContext() {
        return context;
    }

    public void executeRequest(ManagerTask task) throws ManagerException {
        task.run();
        if (!task.isSucceeded()) {
            Throwable failure = task.getFailure();
            throw new ManagerException(failure.getMessage(), failure);
        }
    }

    public void addDomain(final DomainDescriptor descriptor) throws ManagerException {
        exchange(new Exchange(new StoreDomainMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return StoreDomainMsg.createOutgoing(socket, descriptor);
            }
        });
    }

    public void startDomain(final String domain) throws ManagerException {
        exchange(new Exchange(new StartDomainMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return StartDomainMsg.createOutgoing(socket, domain);
            }
        });
    }

    public void stopDomain(final String domain) throws ManagerException {
        exchange(new Exchange(new StopDomainMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return StopDomainMsg.createOutgoing(socket, domain);
            }
        });
    }

    /**
     * A domain runs when the server answers with its statistics and they have no stop date; a failed request is
     * reported.
     */
    public boolean isDomainRunning(final String domain) throws ManagerException {
        Exchange exchange = new Exchange(StatisticsMsg.class,
                new GetStatisticsMsg$Assembler(), new StatisticsMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return GetStatisticsMsg.createOutgoing(socket, domain);
            }
        };
        exchange(exchange);
        Statistics statistics = ((StatisticsMsg) exchange.reply).getStatistics();
        return statistics != null && statistics.getStopDate() == null;
    }

    public void deleteDomain(final String domain) throws ManagerException {
        exchange(new Exchange(new DeleteDomainMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return DeleteDomainMsg.createOutgoing(socket, domain);
            }
        });
    }

    public DomainDescriptor[] getAllDomains() throws ManagerException {
        return ((DomainsMsg) exchange(new Exchange(DomainsMsg.class,
                new GetDomainsMsg$Assembler(), new DomainsMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return GetDomainsMsg.createOutgoing(socket);
            }
        })).getDescriptors();
    }

    public void addAccount(String domain, Account account) throws ManagerException {
        setAccount(domain, account);
    }

    public void setAccount(final String domain, final Account account) throws ManagerException {
        exchange(new Exchange(new StoreAccountMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return StoreAccountMsg.createOutgoing(socket, domain, account);
            }
        });
    }

    public void deleteAccount(final String domain, final String login) throws ManagerException {
        exchange(new Exchange(new DeleteAccountMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return DeleteAccountMsg.createOutgoing(socket, domain, login);
            }
        });
    }

    public Account[] getAccounts(final String domain) throws ManagerException {
        return ((AccountsMsg) exchange(new Exchange(AccountsMsg.class,
                new GetAccountsMsg$Assembler(), new AccountsMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return GetAccountsMsg.createOutgoing(socket, domain);
            }
        })).getAccounts();
    }

    public void addGroup(final String domain, final Group group) throws ManagerException {
        exchange(new Exchange(new StoreGroupMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return StoreGroupMsg.createOutgoing(socket, domain, group);
            }
        });
    }

    public void deleteGroup(final String domain, final String group) throws ManagerException {
        exchange(new Exchange(new DeleteGroupMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return DeleteGroupMsg.createOutgoing(socket, domain, group);
            }
        });
    }

    public Group[] getGroups(final String domain) throws ManagerException {
        return ((GroupsMsg) exchange(new Exchange(GroupsMsg.class,
                new GetGroupsMsg$Assembler(), new GroupsMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return GetGroupsMsg.createOutgoing(socket, domain);
            }
        })).getGroups();
    }

    public IPAccessRule[] getAccessRules(final String domain) throws ManagerException {
        return ((AccessRulesMsg) exchange(new Exchange(AccessRulesMsg.class,
                new GetAccessRulesMsg$Assembler(), new AccessRulesMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return GetAccessRulesMsg.createOutgoing(socket, domain);
            }
        })).getRules();
    }

    public void setAccessRules(final String domain, final IPAccessRule[] rules) throws ManagerException {
        exchange(new Exchange(new SetAccessRulesMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return SetAccessRulesMsg.createOutgoing(socket, domain, rules);
            }
        });
    }

    public void setTransportServices(final String domain, final ServiceDescriptor[] descriptors,
                                     final Configuration[] configurations) throws ManagerException {
        exchange(new Exchange(new SetTransportServicesMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return SetTransportServicesMsg.createOutgoing(socket, domain, descriptors, configurations);
            }
        });
    }

    public void setRestrictionServices(final String domain, final ServiceDescriptor[] descriptors)
            throws ManagerException {
        exchange(new Exchange(new SetRestrictionServicesMsg$Assembler()) {
            ManagerMsg createRequest(ServiceContext socket) {
                return SetRestrictionServicesMsg.createOutgoing(socket, domain, descriptors);
            }
        });
    }

    private ManagerMsg exchange(Exchange exchange) throws ManagerException {
        executeRequest(exchange);
        return exchange.reply;
    }

    /**
     * One request sent over the session and the reply of the expected class.
     */
    private abstract class Exchange extends ManagerTask {
        private final Class replyClass;
        private final ManagerMsgAssembler[] assemblers;
        ManagerMsg reply;

        Exchange(ManagerMsgAssembler... assemblers) {
            this(OkMsg.class, assemblers);
        }

        Exchange(Class replyClass, ManagerMsgAssembler... assemblers) {
            super(context);
            this.replyClass = replyClass;
            this.assemblers = assemblers;
        }

        abstract ManagerMsg createRequest(ServiceContext socket);

        @Override
        protected void execute() throws Exception {
            ServiceContext socket = createConnection();
            registerAssemblers(socket, assemblers);
            reply = sendExpecting(createRequest(socket), replyClass);
        }
    }
}
