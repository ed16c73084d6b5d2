package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.HelloMsgAssembler;
import com.elrorio.inet.mft.management.client.ClientController;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsgAssembler;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;


/**
 * The failover side of a server: watches the partner server through its management service (log in with
 * the partner's manager configuration and ask for its domains) and, once the partner no longer answers, or
 * at once when the start is forced, takes over by starting this server's domains and telling each of them
 * ({@link FailoverSynchronizationEvent}). It never stops a domain. Its login presents the certificate of the key
 * store that the server names to it (as host and instance name, the key store file and its password).
 */
public class FailoverService extends AbstractManagerService implements Disposable {

    private static final long CHECK_PERIOD = 10000L;

    private static final ManagerMsgAssembler[] assemblers = {
            new HelloMsgAssembler(),
            new PasswordMsgAssembler(),
            new OkMsgAssembler(),
            new ErrorMsgAssembler(),
            new GetDomainsMsg$Assembler(),
            new DomainsMsg$Assembler()
    };

    private final EventContext server;
    private final String hostName;
    private final String instanceName;
    private final ManagerConfiguration partner;
    private final String substitution;
    private final EventContext clientContext = new CommonEventContext();
    private final Logger logger = Logger.getLogger(getClass().getName());

    private volatile boolean forceStart;
    private boolean takenOver;
    private Timer timer;

    public FailoverService(EventContext server, String hostName, String instanceName, ManagerConfiguration partner, String substitution) throws Exception {
        super(server, hostName, instanceName, partner);
        Assert.notNull(hostName);
        Assert.notNull(instanceName);
        Assert.notNull(partner);
        this.server = server;
        this.hostName = hostName;
        this.instanceName = instanceName;
        this.partner = partner;
        this.substitution = substitution;
    }

    /**
     * Checks the partner once.
     *
     * @param forceStart     take over without waiting for the partner to fail
     * @param partnerMayFail an unreachable partner is no error (a running failover waits for just that);
     *                       false when the settings are tried, so that a partner that can't be reached fails
     * @throws Exception the partner could not be reached and partnerMayFail is false
     */
    public synchronized void initialize(boolean forceStart, boolean partnerMayFail) throws Exception {
        this.forceStart = forceStart;
        try {
            checkPartner();
        } catch (Exception e) {
            if (!partnerMayFail) {
                throw e;
            }
            logger.log(Level.INFO, partner.toString(), e);
        }
    }

    /**
     * Starts watching the partner.
     */
    public synchronized void activate() {
        if (timer != null) {
            return;
        }
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                check();
            }
        }, 0L, CHECK_PERIOD);
    }

    public void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
        if (forceStart) {
            synchronized (this) {
                if (timer != null) {
                    takeOver();
                }
            }
        }
    }

    public synchronized void dispose() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public String toString() {
        return hostName + ' ' + instanceName + ' ' + partner + ' ' + substitution + ' ' + forceStart + ' ' + takenOver;
    }

    private synchronized void check() {
        if (timer == null || takenOver) {
            return;
        }
        if (forceStart) {
            takeOver();
            return;
        }
        try {
            checkPartner();
        } catch (Exception e) {
            logger.log(Level.WARNING, partner.toString(), e);
            takeOver();
        }
    }

    private void takeOver() {
        if (takenOver) {
            return;
        }
        takenOver = true;
        for (Domain domain : new DomainListRequest(server).execute().getDomains()) {
            try {
                if (!domain.isStarted()) {
                    domain.start();
                }
                new FailoverSynchronizationEvent(domain).fire();
            } catch (Exception e) {
                logger.log(Level.WARNING, domain.toString(), e);
            }
        }
    }

    /**
     * Logs in to the partner's management service and asks for its domains.
     */
    private void checkPartner() throws Exception {
        ServiceContext session = login();
        try {
            GetDomainsMsg.createOutgoing(session).send();
            ManagerMsg reply = (ManagerMsg) new HandledEvent(session).process().getResult();
            if (reply instanceof ErrorMsg) {
                throw new IOException(((ErrorMsg) reply).getMessage());
            }
            if (!(reply instanceof DomainsMsg)) {
                throw new IOException(String.valueOf(reply));
            }
        } finally {
            session.disconnect();
        }
    }

    private ServiceContext login() throws Exception {
        return ClientController.login(clientContext, partner, sslContext, assemblers);
    }
}
