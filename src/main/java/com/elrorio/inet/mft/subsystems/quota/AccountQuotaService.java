/*
 * Tracks transfer quotas per account in each domain, and refuses requests once a quota is
 * exceeded. On start it restores saved quotas from the data file, falling back to an empty store
 * when the file can't be read or fails to load, and binds to domain-added, session and
 * accounts-map events. A domain-added event loads that domain's accounts into the Quotas store and
 * subscribes to the domain's account, request and transfer events; a session event drops the
 * quotas and removes those subscriptions. Transfer events add bytes to an account's quota, and on
 * stop the current quotas are written back. Every handler synchronizes on the service, so updates
 * and checks never interleave.
 */
package com.elrorio.inet.mft.subsystems.quota;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountEventHandler;
import com.elrorio.inet.mft.datastore.AccountEventListener;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.management.server.AccountsMapHandler;
import com.elrorio.inet.mft.management.server.AccountsMapRequest;
import com.elrorio.inet.mft.management.server.DomainAddedEvent;
import com.elrorio.inet.mft.management.server.ManagementEventHandler;
import com.elrorio.inet.mft.management.server.SessionEvent;
import com.elrorio.inet.mft.management.server.ShutdownHandler;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.DirectoryRequestHandler;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.FileRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This service manages transfer quota for all accounts in all domains.
 */
public class AccountQuotaService extends AbstractService<EventContext> implements
        ManagementEventHandler, ShutdownHandler, AccountsMapHandler, AccountEventListener, AccountEventHandler,
        DirectoryRequestHandler, FileRequestHandler, FileDownloadEvent.Handler, FileUploadEvent.Handler {


    /**
     * Texts picked by index below: index 2 names the logger, 6 and 5 frame toString, 11 and 12 are
     * refusal messages, and the rest are log messages.
     */
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    /**
     * Read once in actualStart to restore quotas, and written once in actualStop to store them.
     */
    private final DataFile<Map> dataFile;
    private final Logger logger;
    /**
     * Null until actualStart; logServiceCreated may call toString while it is still null, and
     * string concatenation prints it as null.
     */
    private AccountQuotaService$Quotas quotas;


    /**
     * Constructs the service with given data file.
     *
     * @param dataFile data file to use.
     */
    public AccountQuotaService(DataFile<Map> dataFile) {
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        logger = Logger.getLogger(strings[2]);
        logServiceCreated();
    }


    /**
     * Failures are logged, not thrown; if quotas.add throws, attachDomainEvents is skipped, so the
     * domain gets no request checks or transfer counting.
     */
    public synchronized void handle(DomainAddedEvent event) {
        Domain domain = event.getDomain();
        try {
            AccountsEvent accountsEvent = new AccountsEvent(domain);
            // Owner lookup needs the domain's whole account list, so it is fetched here rather
            // than taken from the event.
            Account[] accounts = accountsEvent.dispatch().getAccounts();
            quotas.add(domain.getName(), accounts);
            attachDomainEvents(domain);
        } catch (Exception e) {
            logErrorSetupDomainQuotas(e);
        }
    }


    public synchronized void handle(SessionEvent event) {
        Domain domain = event.getDescriptor();
        quotas.remove(domain);
        detachDomainEvents(domain);
    }


    /**
     * An unregistered domain yields an empty login-to-quota map rather than null.
     */
    public synchronized void handle(AccountsMapRequest amr) {
        amr.setAccountsMap(quotas.getAccountsMap(amr.getDomain()));
    }


    /**
     * The full account list is fetched again because an updated account may share its owner's
     * quota; the Quotas store ignores the update if the domain is not registered.
     */
    public synchronized void handle(AccountUpdatedEvent event) {
        EventContext domain = event.getDomain();
        AccountsEvent aEvent = new AccountsEvent(domain);
        Account[] accounts = aEvent.dispatch().getAccounts();
        quotas.add(domain.getName(), event.getAccount(), accounts);
    }


    /**
     * Accounts whose quota was the same object as the deleted one get fresh quotas of their own.
     */
    public synchronized void handle(AccountDeletedEvent event) {
        quotas.remove(event.getDomain(), event.getAccount());
    }


    /**
     * Directory requests are checked against the upload quota, and file requests below against the
     * download quota.
     */
    public synchronized void handle(DirectoryRequest dr, EventContext domain) throws RequestException {
        Account account = dr.getAccount();
        String domainName = domain.getName();
        AccountTransferQuota q = quotas.findQuota(domainName, account);
        // An account with no quota entry, such as one in a domain whose setup failed, is never
        // refused.
        if (q != null && q.isUploadQuotaExceeded()) {
            throw new RequestException(dr, strings[12]);
        }
    }


    public synchronized void handle(FileRequest fr, EventContext domain) throws RequestException {
        Account account = fr.getAccount();
        String domainName = domain.getName();
        AccountTransferQuota q = quotas.findQuota(domainName, account);
        if (q != null && q.isDownloadQuotaExceeded()) {
            throw new RequestException(fr, strings[11]);
        }
    }


    /**
     * The event context is cast to Domain, so transfer events must come from a Domain context.
     */
    public synchronized void handle(FileDownloadEvent event) {
        String domain = event.getContext().getName();
        AccountTransferQuota q = quotas.findQuota(domain, event.getAccount());
        if (q != null) {
            q.dataDownloaded(event.getBytes(), (Domain) event.getContext());
        }
    }


    public synchronized void handle(FileUploadEvent event) {
        String domain = event.getContext().getName();
        AccountTransferQuota q = quotas.findQuota(domain, event.getAccount());
        if (q != null) {
            q.dataUploaded(event.getBytes(), (Domain) event.getContext());
        }
    }


    @Override
    public String toString() {
        return strings[6] + dataFile + strings[5] + quotas + '}';
    }


    /**
     * Quotas are restored before attach, so no bound handler can run while the field is still
     * null.
     */
    @Override
    protected void actualStart() throws Exception {
        quotas = restoreQuotas();
        logServiceStarted();
        attach();
    }


    /**
     * Only the three service-level bindings are removed here; per-domain subscriptions are removed
     * by session events.
     */
    @Override
    protected void actualStop() {
        detach();
        storeQuotas();
        logServiceStopped();
    }


    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }


    /**
     * The restored map is kept only as old data; quotas are built from it as each domain is added.
     */
    private AccountQuotaService$Quotas restoreQuotas() {

        if (!dataFile.readAllowed()) {
            logQuotasFileNotAvailable();
            return new AccountQuotaService$Quotas();
        }

        try {
            Map data = dataFile.read();
            return new AccountQuotaService$Quotas(data);
        } catch (Throwable t) {
            logErrorRestoringQuotas(t);
            return new AccountQuotaService$Quotas();
        }

    }


    /**
     * Failures are logged rather than thrown, so the stop sequence still reaches
     * logServiceStopped.
     */
    private void storeQuotas() {
        try {
            dataFile.write(quotas.getData());
        } catch (Exception e) {
            logErrorStoringQuotas(e);
        }
    }


    private void attach() {

        context.bind(DomainAddedEvent.class, this);
        context.bind(com.elrorio.inet.mft.management.server.SessionEvent.class, this);
        context.bind(AccountsMapRequest.class, this);

    }


    private void detach() {

        context.unbind(DomainAddedEvent.class, this);
        context.unbind(com.elrorio.inet.mft.management.server.SessionEvent.class, this);
        context.unbind(AccountsMapRequest.class, this);

    }


    /**
     * Directory and file requests are attached as request handlers, which can refuse them; the
     * other events are bound as listeners, and detachDomainEvents must mirror each call.
     */
    private void attachDomainEvents(EventContext domain) {

        domain.bind(com.elrorio.inet.mft.datastore.AccountUpdatedEvent.class, this);
        domain.bind(com.elrorio.inet.mft.datastore.AccountDeletedEvent.class, this);

        domain.attach(this, DirectoryRequest.class);
        domain.attach(this, FileRequest.class);
        domain.bind(FileDownloadEvent.class, this);
        domain.bind(FileUploadEvent.class, this);
    }


    private void detachDomainEvents(EventContext domain) {

        domain.unbind(com.elrorio.inet.mft.datastore.AccountUpdatedEvent.class, this);
        domain.unbind(com.elrorio.inet.mft.datastore.AccountDeletedEvent.class, this);

        domain.detach(this, DirectoryRequest.class);
        domain.detach(this, FileRequest.class);
        domain.unbind(FileDownloadEvent.class, this);
        domain.unbind(FileUploadEvent.class, this);

    }


    /**
     * Both checks are separate, so the CONFIG dump of toString appears only when that finer level
     * is enabled.
     */
    private void logServiceCreated() {

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[4]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }

    }


    /**
     * Each log helper checks the level first and returns early, so a disabled level logs nothing.
     */
    private void logErrorSetupDomainQuotas(Exception e) {

        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }

        logger.log(Level.WARNING, strings[10], e);

    }


    private void logServiceStarted() {

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[0]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[1] + quotas);
        }

    }


    private void logServiceStopped() {

        if (!logger.isLoggable(Level.INFO)) {
            return;
        }

        logger.log(Level.INFO, strings[3]);

    }


    private void logServiceDisposed() {

        if (!logger.isLoggable(Level.INFO)) {
            return;
        }

        logger.log(Level.INFO, strings[13]);

    }


    private void logQuotasFileNotAvailable() {

        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }

        logger.log(Level.CONFIG, strings[9]);

    }


    private void logErrorRestoringQuotas(Throwable t) {

        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }

        logger.log(Level.WARNING, strings[8], t);

    }


    private void logErrorStoringQuotas(Exception e) {

        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }

        logger.log(Level.WARNING, strings[7], e);

    }


    /**
     * Works on a new array from toCharArray, and changes it only when it holds exactly one
     * character.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= '@';
        return chars;
    }


    /**
     * Changes the array in place, XORing each character with one of five fixed values chosen by
     * its index modulo 5, and returns the interned string.
     */
    private static String decodeString(char[] chars) {

        for (int i = 0, l = chars.length; l > i; i++) {

            switch (i % 5) {
                case 0:
                    chars[i] ^= '"';
                    break;
                case 1:
                    chars[i] ^= 'Q';
                    break;
                case 2:
                    chars[i] ^= '\177';
                    break;
                case 3:
                    chars[i] ^= 'O';
                    break;
                default:
                    chars[i] ^= '@';
                    break;
            }

        }

        return new String(chars).intern();

    }


}
