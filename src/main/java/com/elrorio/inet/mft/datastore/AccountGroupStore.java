/*
 * Keeps accounts and groups in two in-memory indexes, keyed by login and by group name, and
 * mirrors each index to its own XML file in a configured directory. The constructor checks the
 * directory, loads both files, and only then binds the event handlers, so every handler sees the
 * loaded data. Lookups and listings read the indexes only. Each add, replace or delete first
 * changes the index, then rewrites the whole file, marks the event handled and fires an updated or
 * deleted event. All handlers synchronize on this instance, and group deletion reuses the account
 * handler to detach member accounts.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.NameEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.TextEvent;
import com.elrorio.inet.mft.AccountLookupRequestHandler;
import com.elrorio.inet.mft.AccountEvent2Handler;
import com.elrorio.inet.mft.NameEvent;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.TransferEventHandler;
import com.elrorio.inet.mft.RetryCountEvent;
import com.elrorio.inet.mft.AccountEventHandler;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.RetryEventHandler;
import com.elrorio.inet.mft.AccountsEventHandler;
import com.elrorio.inet.mft.NotificationEventHandler2;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.PathEventHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ExcludedPropertiesDelegate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PropertyOrderDelegate;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

public final class AccountGroupStore extends BaseService implements
        AccountLookupRequestHandler, RetryEventHandler,
        AccountsEventHandler, AccountEvent2Handler,
        PathEventHandler, GroupRequestHandler, 
        NotificationEventHandler2, TransferEventHandler,
        NameEventHandler, AccountEventHandler {

    // variables ------------------------------------------------------------------------------------------------------

    private final File directory;
    /**
     * Whole-array XML file for all accounts; each save rewrites it completely from the index
     * snapshot.
     */
    private final DataFile<Account[]> accountFile;
    /**
     * Accounts keyed by login; the single source that lookups, listings and saves read from.
     */
    private final EntryIndex accountIndex;
    /**
     * Whole-array XML file for all groups, written the same way as the account file.
     */
    private final DataFile<Group[]> groupFile;
    /**
     * Groups keyed by group name.
     */
    private final EntryIndex groupIndex;

    // setup ----------------------------------------------------------------------------------------------------------

    public AccountGroupStore(Domain domain, StoreSettings storeSettings) throws IOException {
        super(domain);

        // The directory must be set and checked before the file sources are built from it below.
        directory = new File(storeSettings.getDirectory());
        checkDirectory();
        accountFile = new ComponentFile<Account[]>(
                new FileSource(new File(directory, accountFileName)),
                new ComponentCodec<Account[]>(
                        new XMLDataReader<Account[]>(),
                        new XMLDataWriter<Account[]>()
                )
        );
        accountIndex = new HashEntryIndex();
        // Loading runs before the group file exists and before events are bound; a read or parse
        // failure aborts construction with an IOException.
        loadAccounts();
        groupFile = new ComponentFile<Group[]>(
                new FileSource(new File(directory, groupFileName)),
                new ComponentCodec<Group[]>(
                        new XMLDataReader<Group[]>(),
                        new XMLDataWriter<Group[]>()
                )
        );
        groupIndex = new HashEntryIndex();
        loadGroups();
        logStartup();
        // Handlers are bound last, so no event reaches a half-built store.
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    // queries --------------------------------------------------------------------------------------------------------

    public String getDirectoryPath() {
        return directory.getAbsolutePath();
    }

    public void applyDirectory(DirectoryConfig directoryConfig) {
        directoryConfig.setDirectory(directory.getAbsolutePath());
    }

    // account events -------------------------------------------------------------------------------------------------

    public synchronized boolean handle(AccountLookupRequest request, EventContext context)
            throws Request.RequestException
    {
        String login = request.getName();
        // Returns the stored instance itself, so callers that change it change the indexed
        // account.
        Account account = (Account)accountIndex.get(login);
        if (account != null) {
            request.setAccount(account);
        }

        // The request counts as answered whether or not the login was found; on a miss the
        // request's account is simply left unset.
        return true;
    }

    public synchronized void onRetryEvent(RetryCountEvent event) {
        // Reports the number of stored accounts as the event's retry count.
        event.setRetryCount(accountIndex.size());
    }
    
    public synchronized void onAccountsEvent(AccountsEvent event) {
        // Copies the index values into a typed Account array of the same length, giving the event
        // a snapshot that later index changes do not resize.
        Object[] objects = accountIndex.values();
        event.setAccounts(ArrayTools.copy(objects, new Account[objects.length]));
    }
    
    public synchronized void handle(AccountEvent2 event) {
        Account account = event.getAccount();
        // Adds a new login or replaces the entry with the same login; the index changes before the
        // save, so when saving fails the new account stays in memory, the event stays unhandled
        // and only a warning is logged.
        accountIndex.put(account.getLogin(), account);
        try {
            saveAccounts();
            event.setHandled();
            new AccountUpdatedEvent(eventContext, account).fire();
        } catch (Exception ex) {
            logWarning(ex);
        }
    }
    
    public synchronized void handle(TextEvent event) {
        String login = event.getText();
        // Deletes by login; the removed account is needed for the deleted event fired after the
        // save.
        Account account = (Account)accountIndex.remove(login);

        if (account != null) {
            try {
                saveAccounts();
                event.setHandled();
                new AccountDeletedEvent(eventContext, account).fire();
            } catch (Exception ex) {
                logWarning(ex);
            }
        } else {
            // An unknown login is still marked handled, but nothing is saved and no event is
            // fired.
            event.setHandled();
        }
    }

    // creates and stores the account when it is not known yet
    public synchronized void onAccountEvent(AccountEvent event) {
        String login = event.getName();
        // Get-or-create: an existing account is returned as is, without saving or firing anything.
        Account account = (Account)accountIndex.get(login);
        try {
            if (account == null) {
                // The event's option builds the account from the login, label and filter; the
                // index key is taken from the created account, not from the requested name.
                account = event.getOption().createAccount(eventContext, login, event.getLabel(), event.getFilter());
                accountIndex.put(account.getLogin(), account);
                saveAccounts();
                new AccountUpdatedEvent(eventContext, account).fire();
            }
            // Skipped when creation or saving throws, so the event then carries no account.
            event.setAccount(account);
        } catch (Exception ex) {
            logWarning(ex);
        }
    }

    // group events ---------------------------------------------------------------------------------------------------

    public synchronized boolean handle(GroupRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        // A request without a name is answered without touching the index.
        if (name == null) {
            return true;
        }
        Group group = (Group)groupIndex.get(name);
        if (group != null) {
            request.setGroup(group);
        }
        return true;
    }

    public synchronized void handle(GroupsEvent event) {
        Object[] objects = groupIndex.values();
        event.setGroups(ArrayTools.copy(objects, new Group[objects.length]));
    }

    public synchronized void onTransferEvent(GroupEvent event) {
        Group group = event.getGroup();
        // Adds a new group or replaces the one with the same name; as with accounts, the index
        // keeps the change even when saving fails.
        groupIndex.put(group.getName(), group);
        try {
            saveGroups();
            event.setHandled();
            new GroupUpdatedEvent(eventContext, group).fire();
        } catch (Exception ex) {
            logWarning(ex);
        }
    }

    public synchronized void handle(NameEvent event) {
        String groupName = event.getName();
        Group group = (Group)groupIndex.remove(groupName);

        if (group != null) {
            // Member accounts are detached before the group file is saved; each one is saved and
            // announced through the account handler, so the account file is rewritten once per
            // member.
            removeAccountsFromGroup(groupName);
            try {
                saveGroups();
                event.setHandled();
                new GroupDeletedEvent(eventContext, group).fire();
            } catch (Exception ex) {
                logWarning(ex);
            }
        } else {
            // An unknown group name is still marked handled, with no save and no event.
            event.setHandled();
        }
    }

    // Object ---------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Places the directory between two constant text pieces.
        return strings[5] + directory + strings[4];
    }

    // helpers --------------------------------------------------------------------------------------------------------

    /**
     * Binds the handlers to the event context
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Request types are attached and event types bound, matching the two registration styles
        // of the event context.
        eventContext.attach(this, AccountLookupRequest.class);
        eventContext.bind(RetryCountEvent.class, this);
        eventContext.bind(AccountsEvent.class, this);
        eventContext.bind(AccountEvent2.class, this);
        eventContext.bind(TextEvent.class, this);
        eventContext.attach(this, GroupRequest.class);
        eventContext.bind(GroupsEvent.class, this);
        eventContext.bind(GroupEvent.class, this);
        eventContext.bind(NameEvent.class, this);
        eventContext.bind(AccountEvent.class, this);
    }

    /**
     * Unbinds the handlers from the event context
     */
    @Override
    protected synchronized void unbindEvents() {
        // Mirrors bindEvents in the same order, but calls super last, the reverse of binding where
        // super runs first.
        eventContext.detach(this, AccountLookupRequest.class);
        eventContext.unbind(RetryCountEvent.class, this);
        eventContext.unbind(AccountsEvent.class, this);
        eventContext.unbind(AccountEvent2.class, this);
        eventContext.unbind(TextEvent.class, this);
        eventContext.detach(this, GroupRequest.class);
        eventContext.unbind(GroupsEvent.class, this);
        eventContext.unbind(GroupEvent.class, this);
        eventContext.unbind(NameEvent.class, this);
        eventContext.unbind(AccountEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Checks if the given directory exists and if not
     * creates it. Throws exception if it is not a directory
     */
    private void checkDirectory() {
        // A missing directory is created with parents; if mkdirs reports failure the check fails
        // with the first message.
        if (!directory.exists()) {
            Assert.isTrue(directory.mkdirs(), strings[0]);
            return;
        }
        // An existing path that is not a directory fails with the second message.
        Assert.isTrue(directory.isDirectory(), strings[1]);
    }

    /**
     * Loads accounts from file
     */
    private void loadAccounts() throws IOException {
        // When reading is not allowed the account index stays empty and no error is raised.
        if (accountFile.readAllowed()) {
            try {
                Account[] accounts = accountFile.read();
                for (Account account : accounts) {
                    accountIndex.put(account.getLogin(), account);
                }
            } catch (Exception ex) {
                // Any read or decode failure is converted into an IOException, which the
                // constructor passes on.
                throw IOTools.ioException(ex);
            }
        }
    }
    
    /**
     * Loads groups from file
     */
    private void loadGroups() throws IOException {
        // Same flow as loadAccounts, keyed by group name instead of login.
        if (groupFile.readAllowed()) {
            try {
                Group[] groups = groupFile.read();
                for (Group group : groups) {
                    groupIndex.put(group.getName(), group);
                }
            } catch (Exception ex) {
                throw IOTools.ioException(ex);
            }
        }
    }

    /**
     * Saves the accounts to file
     */
    private void saveAccounts() throws IOException {
        AccountsEvent event = new AccountsEvent(eventContext);
        // Builds the snapshot through the same handler that answers listing events, so the file
        // holds what a listing would return.
        onAccountsEvent(event);
        try {
            accountFile.write(event.getAccounts());
        } catch (Exception ex) {
            throw IOTools.ioException(ex);
        }
    }

    /**
     * Saves the groups to file
     */
    private void saveGroups() throws IOException {
        GroupsEvent event = new GroupsEvent(eventContext);
        // Fills the event from the group index through the group listing handler.
        handle(event);
        try {
            groupFile.write(event.getGroups());
        } catch (Exception ex) {
            // Rethrows as a new IOException carrying only the original message text.
            throw new IOException(ex.getMessage());
        }
    }

    private void removeAccountsFromGroup(String groupName) {
        AccountsEvent accountsEvent = new AccountsEvent(eventContext);
        // Works on a snapshot array, so the index can be updated inside the loop without iterating
        // it directly.
        onAccountsEvent(accountsEvent);
        Account[] accounts = accountsEvent.getAccounts();
        for (Account account : accounts) {
            if (groupName.equals(account.getGroupName())) {
                // Accounts are changed in place and then stored again through
                // handle(AccountEvent2); the nested synchronized call works because Java monitors
                // are reentrant.
                account.setGroupName(null);
                handle(new AccountEvent2(eventContext, account));
            }
        }
    }

    /** Logs that the service is started */
    private void logStartup() {
        // The level check skips formatting when INFO is disabled.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[2], eventContext.getName()));
        }
    }

    /** Logs a warning */
    private void logWarning(Exception ex) {
        if (logger.isLoggable(Level.WARNING)) {
            // The exception is passed to the logger so its stack trace is kept.
            logger.log(Level.WARNING, strings[3], ex);
        }
    }

    // Static ---------------------------------------------------------------------------------------------------------

    static {
        // Static registration runs at class initialization, before any constructor can write a
        // file, so every written Account and Group uses these delegates.
        XMLDataWriter.registerDelegate(Account.class, new PropertyOrderDelegate());
        XMLDataWriter.registerDelegate(Group.class, new ExcludedPropertiesDelegate());
    }

    // Constants ------------------------------------------------------------------------------------------------------

    private static final String[] strings = new String[6];

    static {
        // Fills the six message constants in index order: 0 and 1 for the directory checks, 2 for
        // the startup log format, 3 for warnings, 4 and 5 for toString.
        int i = 0;
        strings[i++] = decryptString(decryptChars(""));
        strings[i++] = decryptString(decryptChars(""));
        strings[i++] = decryptString(decryptChars(""));
        strings[i++] = decryptString(decryptChars(""));
        strings[i++] = decryptString(decryptChars(""));
        strings[i++] = decryptString(decryptChars(""));
    }
    
    /**
     * Computed at class initialization, before any constructor builds the file sources from these
     * names.
     */
    private static final String groupFileName = decryptString(decryptChars(""));
    private static final String accountFileName = decryptString(decryptChars(""));

    private static char[] decryptChars(String str) {
        char[] encrypted = str.toCharArray();
        // Only a one-character input gets this extra XOR, applied before the per-position pass in
        // decryptString.
        if (encrypted.length == 1) {
            encrypted[0] ^= 50;
        }
        return encrypted;
    }

    private static String decryptString(char[] encrypted) {
        char[] decrypted = encrypted;
        for (int i = 0, len = decrypted.length; i < len; i++) {
            // Each character is XORed with one of five keys picked by its index modulo 5; the
            // array is changed in place and the result is interned.
            switch (i % (char)5) {
                case 0: decrypted[i] ^= 44; break;
                case 1: decrypted[i] ^= 120; break;
                case 2: decrypted[i] ^= 20; break;
                case 3: decrypted[i] ^= 47; break;
                default: decrypted[i] ^= 50; break;
            }
        }
        return new String(decrypted).intern();
    }
}
