/*
 * Service that keeps a search index of account and group files up to date and answers recipient
 * searches against it. On start it restores its configuration, creates a single-thread executor
 * and starts a DomainEventService that calls back as domains appear, disappear or are destroyed.
 * It then attaches four request handlers to its context and schedules periodic full reindexing
 * when the configuration gives a period. Account, group and file events are turned into indexer or
 * deleter tasks on that executor, so index changes from these events run one at a time off the
 * caller's thread. A SearchingRequest replaces the shared configuration field, and stop undoes
 * start.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountEventHandler;
import com.elrorio.inet.mft.datastore.AccountEventListener;
import com.elrorio.inet.mft.datastore.FileEventHandler;
import com.elrorio.inet.mft.datastore.DomainEventHandler;
import com.elrorio.inet.mft.MessageRequest;
import com.elrorio.inet.mft.MessageRequestHandler;
import com.elrorio.inet.mft.SearchingRequest;
import com.elrorio.inet.mft.SearchingRequestHandler;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.DomainEventService;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.ConfigurationRequestHandler;
import com.elrorio.inet.mft.BareRequest;
import com.elrorio.inet.mft.BareRequestHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService extends AbstractService<EventContext> implements DomainEventService.Listener,
        ConfigurationRequestHandler, SearchingRequestHandler, AccountEventListener, AccountEventHandler,
        DomainEventHandler, FileEventHandler, FileUploadEvent.Handler, FileDeleteEvent.Handler, FileRenameEvent.Handler,
        DirectoryDeleteEvent.Handler, BareRequestHandler, MessageRequestHandler {

    /**
     * Read at start and written whenever a SearchingRequest supplies new settings.
     */
    private final DataFile<SearchingServiceConfiguration> configurationFile;
    /**
     * Used whenever the configuration file is not readable or reading it throws.
     */
    private final SearchingServiceConfiguration defaultConfiguration;
    private final SearchingEngine engine;

    private final Logger logger;
    /**
     * Created in actualStart and shut down in actualStop. Because it is single-threaded, submitted
     * index tasks run strictly in submission order.
     */
    private ExecutorService taskExecutor;

    /**
     * Set by restoreConfiguration in actualStart and replaced by each accepted SearchingRequest.
     * The event handlers read it to decide whether to react at all.
     */
    private SearchingServiceConfiguration configuration;
    private DomainEventService domainEventService;
    /**
     * At most one periodic task is live. startIndexingTask cancels the previous task before
     * creating another.
     */
    private TimerTask indexingTask;

    public static boolean flag;

    // masked string table
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Only the collaborators are set here. The configuration, executor and domain service are
     * created in actualStart, so toString shows a null configuration at this point.
     */
    public SearchingService(DataFile<SearchingServiceConfiguration> configurationFile, SearchingServiceConfiguration defaultConfiguration, SearchingEngine engine) {
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;
        Assert.notNull(engine);
        this.engine = engine;

        this.logger = Logger.getLogger(STRINGS[30]);
        // Runs after logger is assigned, because it logs through logger and calls toString.
        logInstanceCreated();
    }

    public void onDomainAvailable(DomainEventService domainEventService, EventContext domain) {
        // Subscribes to the domain's account, group and file events as soon as the domain becomes
        // available.
        attachDomainEvents(domain);
    }

    public void onDomainUnavailable(DomainEventService domainEventService, EventContext domain) {
        // Unsubscribes from the same events so that an unavailable domain no longer drives index
        // tasks.
        detachDomainEvents(domain);
    }

    /**
     * Removes the domain's whole index with one DomainKey task rather than one task per account or
     * group. A submit failure is logged and not rethrown.
     */
    public void onDomainDestroyed(DomainEventService domainEventService, EventContext domain) {
        logDeletingDomainIndex(domain.getName());
        try {
            taskExecutor.submit(new SearchingService$IndexDeleter(engine, new DomainKey(domain.getName())));
        } catch (Exception ex) {
            logErrorDeletingDomainIndex(ex, domain.getName());
        }
    }

    /**
     * Hands the live configuration object to the caller. Returning true marks the request as
     * handled.
     */
    public boolean handle(ConfigurationRequest request, EventContext context) throws Request.RequestException {
        request.setConfiguration(configuration);

        return true;
    }

    /**
     * The new settings are persisted first, and only then does the in-memory configuration change
     * and indexing get rescheduled. If the write fails, configuration still holds the previous
     * settings, which safeStoreConfiguration writes back before the request fails with a
     * RequestException.
     */
    public boolean handle(SearchingRequest request, EventContext context) throws Request.RequestException {
        SearchingServiceConfiguration inputConfiguration = request.getConfiguration();

        logSettingNewConfiguration(inputConfiguration);
        try {
            storeConfiguration(inputConfiguration);
            configuration = inputConfiguration;
            startIndexingTask();

            return true;
        } catch (Exception ex) {
            logErrorStoringServiceConfiguration(ex);
            safeStoreConfiguration(configuration);

            throw new Request.RequestException(request, STRINGS[4], ex);
        }
    }

    public void handle(AccountUpdatedEvent accountUpdatedEvent) {
        // Does nothing when the configuration disables reindexing on account updates.
        if (!configuration.isUpdateAccountIndexUponUpdating()) return;

        logCreatingAccountIndex(accountUpdatedEvent.getDomainName(), accountUpdatedEvent.getLogin());
        try {
            // The indexer and account are held in final locals so that the anonymous Runnable can
            // call evaluate later on the executor thread.
            final SearchingService$AccountIndexer indexer = new SearchingService$AccountIndexer(
                    accountUpdatedEvent.getDomainName(),
                    engine,
                    new CommonFileSystemFactory(accountUpdatedEvent.getContext())
            );
            final Account updatedAccount = accountUpdatedEvent.getAccount();
            taskExecutor.submit(new Runnable() {

                public void run() {
                    indexer.evaluate(updatedAccount);
                }
            });
        } catch (Throwable th) {
            logErrorCreatingAccountIndex(th, accountUpdatedEvent.getDomainName(), accountUpdatedEvent.getLogin());
        }
    }

    /**
     * No configuration switch guards this handler, so a deleted account's index is always dropped.
     */
    public void handle(AccountDeletedEvent accountDeletedEvent) {
        logDeletingAccountIndex(accountDeletedEvent.getDomainName(), accountDeletedEvent.getLogin());
        try {
            taskExecutor.submit(new SearchingService$IndexDeleter(engine,
                    new AccountKey(accountDeletedEvent.getDomainName(), accountDeletedEvent.getLogin())));
        } catch (Throwable th) {
            logErrorDeletingAccountIndex(th, accountDeletedEvent.getDomainName(), accountDeletedEvent.getLogin());
        }
    }

    public void handle(GroupUpdatedEvent groupUpdatedEvent) {
        // Does nothing when the configuration disables reindexing on group updates.
        if (!configuration.isUpdateGroupIndexUponUpdating()) return;

        logCreatingGroupIndex(groupUpdatedEvent.getDomainName(), groupUpdatedEvent.getGroupName());
        try {
            // The empty username matches what DomainIndexer passes for groups.
            final SearchingService$GroupIndexer indexer = new SearchingService$GroupIndexer(
                    groupUpdatedEvent.getDomainName(),
                    "",
                    engine,
                    new CommonFileSystemFactory(groupUpdatedEvent.getContext())
            );
            final Group updatedGroup = groupUpdatedEvent.getGroup();
            taskExecutor.submit(new Runnable() {

                public void run() {
                    indexer.evaluate(updatedGroup);
                }
            });
        } catch (Throwable th) {
            logErrorCreatingGroupIndex(th, groupUpdatedEvent.getDomainName(), groupUpdatedEvent.getGroupName());
        }
    }

    /**
     * Like account deletion, group deletion is not guarded by the configuration.
     */
    public void handle(GroupDeletedEvent groupDeletedEvent) {
        logDeletingGroupIndex(groupDeletedEvent.getDomainName(), groupDeletedEvent.getGroupName());
        try {
            taskExecutor.submit(new SearchingService$IndexDeleter(engine,
                    new GroupKey(groupDeletedEvent.getDomainName(), groupDeletedEvent.getGroupName())));
        } catch (Throwable th) {
            logErrorDeletingGroupIndex(th, groupDeletedEvent.getDomainName(), groupDeletedEvent.getGroupName());
        }
    }

    public void handle(FileUploadEvent fileUploadEvent) {
        // Both the configuration switch and the file's isIndexable flag must allow indexing.
        // FileIndexer then decides between the account and group index and adds either the file
        // or, for a directory, the whole chosen root.
        if (!configuration.isUpdateFileIndexUponUpload()) return;

        EventContext domain = fileUploadEvent.getContext();
        VfsFile uploadedFile = fileUploadEvent.getFile();
        Account account = fileUploadEvent.getAccount();
        if (!uploadedFile.isIndexable()) return;

        logCreatingFileIndex(fileUploadEvent.getContext().getName(), fileUploadEvent.getUsername(), uploadedFile);
        try {
            taskExecutor.submit(new SearchingService$FileIndexer(engine, domain, account, uploadedFile,
                    new CommonFileSystemFactory(domain, false)));
        } catch (Throwable th) {
            logErrorCreatingFileIndex(th, fileUploadEvent.getContext().getName(), fileUploadEvent.getUsername(), uploadedFile);
        }
    }

    /**
     * No configuration switch guards this handler. deleteFileIndex itself returns early for a
     * non-indexable file or a null account.
     */
    public void handle(FileDeleteEvent fileDeleteEvent) {
        EventContext domain = fileDeleteEvent.getContext();
        VfsFile deletedFile = fileDeleteEvent.getFile();
        Account account = fileDeleteEvent.getAccount();
        try {
            deleteFileIndex(deletedFile, account, domain);
        } catch (Throwable th) {
            logErrorDeletingFileIndex(th, domain.getName(), account.getLogin(), deletedFile);
        }
    }
    /**
     * Deletes the index of the old file and indexes the renamed file.
     *
     * @param fileRenameEvent rename event
     */
    public void handle(FileRenameEvent fileRenameEvent) {
        // Returns before logging when there is no account. The removal of the old entry is queued
        // before the new file is indexed, so on the single-thread executor the delete runs first.
        if (!configuration.isUpdateFileIndexUponRename()) return;

        EventContext domain = fileRenameEvent.getContext();
        VfsFile oldFile = fileRenameEvent.getFile();
        VfsFile newFile = fileRenameEvent.getNewFile();
        Account account = fileRenameEvent.getAccount();
        if (account == null) return;

        logRenamingFileIndex(domain.getName(), account.getLogin(), oldFile);
        try {
            // Each side is checked separately, so renaming an indexable file to a non-indexable
            // one only removes the old entry.
            if (oldFile.isIndexable()) {
                deleteFileIndex(oldFile, account, domain);
            }
            if (newFile.isIndexable()) {
                taskExecutor.submit(new SearchingService$FileIndexer(engine, domain, account, newFile,
                        new CommonFileSystemFactory(domain, false)));
            }
        } catch (Throwable th) {
            logErrorRenamingFileIndex(th, domain.getName(), account.getLogin(), oldFile);
        }
    }

    /**
     * Handled exactly like a file delete, queuing FileIndexDeleter tasks for the directory entry
     * under the account key and, if there is one, the group key.
     */
    public void handle(DirectoryDeleteEvent directoryDeleteEvent) {
        EventContext domain = directoryDeleteEvent.getContext();
        VfsFile deletedDirectory = directoryDeleteEvent.getFile();
        Account account = directoryDeleteEvent.getAccount();
        try {
            deleteFileIndex(deletedDirectory, account, domain);
        } catch (Throwable th) {
            logErrorDeletingFileIndex(th, domain.getName(), account.getLogin(), deletedDirectory);
        }
    }

    /**
     * Starts an immediate full reindex using the service's own context rather than the context
     * argument of the request.
     */
    public boolean handle(BareRequest request, EventContext context) throws Request.RequestException {
        logStartingIndexing();
        try {
            taskExecutor.submit(new SearchingService$Indexer(this.context, engine));

            return true;
        } catch (Throwable th) {
            logErrorStartingIndexing();

            throw new Request.RequestException(request, STRINGS[11], th);
        }
    }

    /**
     * Searches the AccountKey built from host and user, and when a path is present, adds the hits
     * for the GroupKey built from host and path to the same collection. The search runs on the
     * caller's thread, not on the executor. addAll requires the engine to return a modifiable
     * collection. Any failure becomes a RequestException and is not logged.
     */
    public boolean handle(MessageRequest request, EventContext context) throws Request.RequestException {
        logSearchRequest(request);
        try {
            AccountKey accountKey = new AccountKey(request.getHost(), request.getUser());
            Collection recipients = engine.search(accountKey, request.getTarget());

            if (request.getPath() != null) {
                GroupKey groupKey = new GroupKey(request.getHost(), request.getPath());
                recipients.addAll(engine.search(groupKey, request.getTarget()));
            }
            request.setRecipients(recipients);

            return true;
        } catch (Throwable th) {
            throw new Request.RequestException(request, th);
        }
    }

    @Override
    public String toString() {
        // Used by logInstanceCreated at CONFIG level. Before start, configuration is null here.
        return STRINGS[10] + configurationFile +
                STRINGS[7] + defaultConfiguration +
                STRINGS[9] + configuration +
                STRINGS[8] + engine +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The order of these steps matters. configuration must be set before startIndexingTask
        // reads its period, and the executor must exist before attached handlers or domain
        // callbacks can submit work.
        configuration = restoreConfiguration();
        logServiceStarted();

        taskExecutor = Executors.newSingleThreadExecutor();
        domainEventService = new DomainEventService(context);
        domainEventService.start(this);
        attach();
        startIndexingTask();
    }

    @Override
    protected void actualStop() {
        // Unsubscribes and cancels the timer before shutting the executor down, so no new work
        // arrives. shutdown lets tasks that are already queued finish.
        domainEventService.stop();
        detach();
        stopIndexingTask();
        taskExecutor.shutdown();

        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Registers the four request types on the service context. detach removes the same four.
     */
    private void attach() {
        (context).attach(this, ConfigurationRequest.class);
        (context).attach(this, SearchingRequest.class);
        (context).attach(this, BareRequest.class);
        (context).attach(this, MessageRequest.class);
    }

    private void detach() {
        (context).detach(this, ConfigurationRequest.class);
        (context).detach(this, SearchingRequest.class);
        (context).detach(this, BareRequest.class);
        (context).detach(this, MessageRequest.class);
    }

    /**
     * Binds the eight event types that the handle methods above accept.
     */
    private void attachDomainEvents(EventContext domain) {
        domain.bind(AccountUpdatedEvent.class, this);
        domain.bind(AccountDeletedEvent.class, this);
        domain.bind(GroupUpdatedEvent.class, this);
        domain.bind(GroupDeletedEvent.class, this);
        domain.bind(FileUploadEvent.class, this);
        domain.bind(FileDeleteEvent.class, this);
        domain.bind(FileRenameEvent.class, this);
        domain.bind(DirectoryDeleteEvent.class, this);
    }

    private void detachDomainEvents(EventContext domain) {
        (domain).detach(this, MessageRequest.class);
        domain.unbind(AccountUpdatedEvent.class, this);
        domain.unbind(AccountDeletedEvent.class, this);
        domain.unbind(GroupUpdatedEvent.class, this);
        domain.unbind(GroupDeletedEvent.class, this);
        domain.unbind(FileUploadEvent.class, this);
        domain.unbind(FileDeleteEvent.class, this);
        domain.unbind(FileRenameEvent.class, this);
        domain.unbind(DirectoryDeleteEvent.class, this);
    }

    /**
     * Falls back to defaultConfiguration both when reading is not allowed and when read throws, so
     * a bad file never stops the service from starting.
     */
    private SearchingServiceConfiguration restoreConfiguration() {
        if (!configurationFile.readAllowed()) {
            logConfigurationFileNotAvailable();

            return defaultConfiguration;
        }

        try {
            return configurationFile.read();
        } catch (Throwable th) {
            logErrorRestoringConfiguration(th);

            return defaultConfiguration;
        }
    }

    private void storeConfiguration(SearchingServiceConfiguration configuration) throws Exception {
        configurationFile.write(configuration);
    }

    /**
     * Swallows and logs any failure, because it runs inside a catch that is already about to throw
     * a RequestException.
     */
    private void safeStoreConfiguration(SearchingServiceConfiguration configuration) {
        try {
            storeConfiguration(configuration);
        } catch (Throwable th) {
            logErrorStoringOriginalConfiguration(th);
        }
    }

    /**
     * A null period means no periodic indexing, and indexingTask stays null after
     * stopIndexingTask. Example: a period of 3600000 milliseconds schedules the first full reindex
     * one hour after this call and another every hour after that.
     */
    private void startIndexingTask() {
        stopIndexingTask();

        Long indexingPeriod = configuration.getIndexingPeriod();
        if (indexingPeriod != null) {
            indexingTask = new SearchingService$IndexingTask(taskExecutor, this.context, engine, indexingPeriod);
        }
    }

    private void stopIndexingTask() {
        if (indexingTask != null) {
            indexingTask.cancel();
        }

        // Cleared unconditionally, so a later stop call does not cancel a task twice.
        indexingTask = null;
    }

    /**
     * Queues removal from the account index, and then from the group index when the account has a
     * group, because FileIndexer may have placed the file in either. Both tasks carry the same
     * file.
     */
    private void deleteFileIndex(VfsFile deletedFile, Account account, EventContext domain) throws Exception {
        if (!deletedFile.isIndexable() || account == null) return;

        logDeletingFileIndex(domain.getName(), account.getLogin(), deletedFile);
        taskExecutor.submit(new SearchingService$FileIndexDeleter(engine, new AccountKey(domain.getName(),
                account.getLogin()), deletedFile));

        if (account.getGroupName() == null) return;

        taskExecutor.submit(new SearchingService$FileIndexDeleter(engine, new GroupKey(domain.getName(),
                account.getGroupName()), deletedFile));
    }

    /**
     * The INFO message comes first, and the full toString follows at CONFIG only when that finer
     * level is also enabled.
     */
    private void logInstanceCreated() {
        if (!logger.isLoggable(Level.INFO)) return;

        logger.log(Level.INFO, STRINGS[2]);
        if (!logger.isLoggable(Level.CONFIG)) return;

        logger.log(Level.CONFIG, STRINGS[1] + this);
    }

    private void logServiceStarted() {
        if (!logger.isLoggable(Level.INFO)) return;

        logger.log(Level.INFO, STRINGS[27]);
        if (!logger.isLoggable(Level.CONFIG)) return;

        logger.log(Level.CONFIG, STRINGS[28] + configuration);
    }

    private void logServiceStopped() {
        if (!logger.isLoggable(Level.INFO)) return;

        logger.log(Level.INFO, STRINGS[5]);
    }

    private void logServiceDisposed() {
        if (!logger.isLoggable(Level.INFO)) return;

        logger.log(Level.INFO, STRINGS[26]);
    }

    private void logConfigurationFileNotAvailable() {
        if (!logger.isLoggable(Level.CONFIG)) return;

        logger.log(Level.CONFIG, STRINGS[34]);
    }

    private void logErrorRestoringConfiguration(Throwable th) {
        if (!logger.isLoggable(Level.WARNING)) return;

        logger.log(Level.WARNING, STRINGS[22], th);
    }

    private void logErrorStoringServiceConfiguration(Exception ex) {
        if (!logger.isLoggable(Level.WARNING)) return;

        logger.log(Level.WARNING, STRINGS[4], ex);
    }

    private void logErrorStoringOriginalConfiguration(Throwable th) {
        if (!logger.isLoggable(Level.WARNING)) return;

        logger.log(Level.WARNING, STRINGS[21], th);
    }

    private void logDeletingDomainIndex(String domainName) {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, String.format(STRINGS[12], domainName));
    }

    private void logErrorDeletingDomainIndex(Throwable th, String domainName) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String errorMessage = STRINGS[13];
        logger.log(Level.WARNING, String.format(errorMessage, domainName), th);
    }

    private void logSettingNewConfiguration(SearchingServiceConfiguration inputConfiguration) {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, STRINGS[18] + inputConfiguration);
    }

    private void logCreatingAccountIndex(String domainName, String accountName) {
        if (!logger.isLoggable(Level.FINE)) return;

        String debugMessage = STRINGS[3];
        logger.log(Level.FINE, String.format(debugMessage, accountName, domainName));
    }

    private void logErrorCreatingAccountIndex(Throwable th, String domainName, String accountName) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String warningMessage = STRINGS[17];
        logger.log(Level.WARNING, String.format(warningMessage, accountName, domainName), th);
    }

    private void logDeletingAccountIndex(String domainName, String accountName) {
        if (!logger.isLoggable(Level.FINE)) return;

        String debugMessage = STRINGS[0];
        logger.log(Level.FINE, String.format(debugMessage, accountName, domainName));
    }

    private void logErrorDeletingAccountIndex(Throwable th, String domainName, String accountName) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String warningMessage = STRINGS[25];
        logger.log(Level.WARNING, String.format(warningMessage, accountName, domainName), th);
    }

    private void logCreatingGroupIndex(String domainName, String groupName) {
        if (!logger.isLoggable(Level.FINE)) return;

        String debugMessage = STRINGS[6];
        logger.log(Level.FINE, String.format(debugMessage, groupName, domainName));
    }

    private void logErrorCreatingGroupIndex(Throwable th, String domainName, String groupName) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String errorMessage = STRINGS[19];
        logger.log(Level.WARNING, String.format(errorMessage, groupName, domainName), th);
    }

    private void logDeletingGroupIndex(String domainName, String groupName) {
        if (!logger.isLoggable(Level.FINE)) return;

        String debugMessage = STRINGS[14];
        logger.log(Level.FINE, String.format(debugMessage, groupName, domainName));
    }

    private void logErrorDeletingGroupIndex(Throwable th, String domainName, String groupName) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String warningMessage = STRINGS[33];
        logger.log(Level.WARNING, String.format(warningMessage, groupName, domainName), th);
    }

    private void logCreatingFileIndex(String domainName, String accountName, VfsFile uploadedFile) {
        if (!logger.isLoggable(Level.FINE)) return;

        String debugMessage = STRINGS[29];
        logger.log(Level.FINE, String.format(debugMessage, uploadedFile.getPath(), accountName, domainName));
    }

    private void logErrorCreatingFileIndex(Throwable th, String domainName, String accountName, VfsFile uploadedFile) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String warningMessage = STRINGS[35];
        logger.log(Level.WARNING, String.format(warningMessage, uploadedFile.getPath(), accountName, domainName), th);
    }

    private void logDeletingFileIndex(String domainName, String accountName, VfsFile deletedFile) {
        if (!logger.isLoggable(Level.FINE)) return;

        String warningMessage = STRINGS[15];
        logger.log(Level.FINE, String.format(warningMessage, deletedFile.getPath(), accountName, domainName));
    }

    private void logErrorDeletingFileIndex(Throwable th, String domainName, String accountName, VfsFile deletedFile) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String warningMessage = STRINGS[32];
        logger.log(Level.WARNING, String.format(warningMessage, deletedFile.getPath(), accountName, domainName), th);
    }

    private void logRenamingFileIndex(String domainName, String accountName, VfsFile oldFile) {
        if (!logger.isLoggable(Level.FINE)) return;

        String warningMessage = STRINGS[23];
        logger.log(Level.FINE, String.format(warningMessage, oldFile.getPath(), accountName, domainName));
    }

    private void logErrorRenamingFileIndex(Throwable th, String domainName, String accountName, VfsFile oldFile) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String warningMessage = STRINGS[16];
        logger.log(Level.WARNING, String.format(warningMessage, oldFile.getPath(), accountName, domainName), th);
    }

    private void logStartingIndexing() {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, STRINGS[20]);
    }

    private void logErrorStartingIndexing() {
        if (!logger.isLoggable(Level.WARNING)) return;

        logger.log(Level.WARNING, STRINGS[31]);
    }

    private void logSearchRequest(MessageRequest request) {
        // Searches are logged at FINER, one level below the FINE used for index changes, with
        // user, host and target as arguments.
        if (!logger.isLoggable(Level.FINER)) return;

        String debugMessage = STRINGS[24];
        logger.log(Level.FINER, String.format(debugMessage, request.getUser(), request.getHost(), request.getTarget()));
    }

    /**
     * Turns the literal into a mutable array. A one-character literal is first XORed with 0x68.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, so index 6 gets the
     * case-1 key. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
