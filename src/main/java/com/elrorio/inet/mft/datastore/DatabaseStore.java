package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.NameEventHandler;
import com.elrorio.inet.mft.ExceptionEvent;
import com.elrorio.inet.mft.ExceptionEventHandler;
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
import com.elrorio.util.IOTools;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.logging.Level;

/**
 * The data store of a domain kept in a SQL database: the domain's accounts and groups, each stored as one row
 * (domain name, account login or group name, the entry as XML) of the account or the group table. The entries are
 * read at start and held in memory; every change is written through to the database.
 */
public final class DatabaseStore extends BaseService implements
        AccountLookupRequestHandler, RetryEventHandler,
        AccountsEventHandler, AccountEvent2Handler,
        PathEventHandler, GroupRequestHandler,
        NotificationEventHandler2, TransferEventHandler,
        NameEventHandler, AccountEventHandler, ExceptionEventHandler {

    // variables ------------------------------------------------------------------------------------------------------

    private final PooledDatabase database;
    private final EntryIndex accountIndex;
    private final EntryIndex groupIndex;

    // setup ----------------------------------------------------------------------------------------------------------

    public DatabaseStore(Domain domain, PooledDatabase database) throws IOException {
        super(domain);
        this.database = database;
        accountIndex = new HashEntryIndex();
        groupIndex = new HashEntryIndex();
        try {
            createTables();
            loadEntries(ACCOUNT_TABLE, accountIndex);
            loadEntries(GROUP_TABLE, groupIndex);
        } catch (Exception ex) {
            throw IOTools.ioException(ex);
        }
        logStartup();
        bindEvents();
    }

    @Override
    public void dispose() {
        super.dispose();
        database.close();
    }

    // queries --------------------------------------------------------------------------------------------------------

    public Domain getDomain() {
        return domain;
    }

    public PooledDatabase getDatabase() {
        return database;
    }

    // account events -------------------------------------------------------------------------------------------------

    public synchronized boolean handle(AccountLookupRequest request, EventContext context)
            throws Request.RequestException
    {
        Account account = (Account)accountIndex.get(request.getName());
        if (account != null) {
            request.setAccount(account);
        }
        return true;
    }

    public synchronized void onRetryEvent(RetryCountEvent event) {
        event.setRetryCount(accountIndex.size());
    }

    public synchronized void onAccountsEvent(AccountsEvent event) {
        Object[] objects = accountIndex.values();
        event.setAccounts(ArrayTools.copy(objects, new Account[objects.length]));
    }

    public synchronized void handle(AccountEvent2 event) {
        Account account = event.getAccount();
        try {
            saveEntry(ACCOUNT_TABLE, account.getLogin(), account);
            accountIndex.put(account.getLogin(), account);
            event.setHandled();
            new AccountUpdatedEvent(eventContext, account).fire();
        } catch (Exception ex) {
            logWarning(ex);
        }
    }

    public synchronized void handle(TextEvent event) {
        String login = event.getText();
        Account account = (Account)accountIndex.get(login);
        if (account == null) {
            event.setHandled();
            return;
        }
        try {
            deleteEntry(ACCOUNT_TABLE, login);
            accountIndex.remove(login);
            event.setHandled();
            new AccountDeletedEvent(eventContext, account).fire();
        } catch (Exception ex) {
            logWarning(ex);
        }
    }

    // creates and stores the account when it is not known yet
    public synchronized void onAccountEvent(AccountEvent event) {
        String login = event.getName();
        Account account = (Account)accountIndex.get(login);
        try {
            if (account == null) {
                account = event.getOption().createAccount(eventContext, login, event.getLabel(), event.getFilter());
                saveEntry(ACCOUNT_TABLE, account.getLogin(), account);
                accountIndex.put(account.getLogin(), account);
                new AccountUpdatedEvent(eventContext, account).fire();
            }
            event.setAccount(account);
        } catch (Exception ex) {
            logWarning(ex);
        }
    }

    // group events ---------------------------------------------------------------------------------------------------

    public synchronized boolean handle(GroupRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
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
        try {
            saveEntry(GROUP_TABLE, group.getName(), group);
            groupIndex.put(group.getName(), group);
            event.setHandled();
            new GroupUpdatedEvent(eventContext, group).fire();
        } catch (Exception ex) {
            logWarning(ex);
        }
    }

    public synchronized void handle(NameEvent event) {
        String groupName = event.getName();
        Group group = (Group)groupIndex.get(groupName);
        if (group == null) {
            event.setHandled();
            return;
        }
        try {
            deleteEntry(GROUP_TABLE, groupName);
            groupIndex.remove(groupName);
            removeAccountsFromGroup(groupName);
            event.setHandled();
            new GroupDeletedEvent(eventContext, group).fire();
        } catch (Exception ex) {
            logWarning(ex);
        }
    }

    // Object ---------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "DatabaseStore[" + database.getUrl() + "]";
    }

    // helpers --------------------------------------------------------------------------------------------------------

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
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
        eventContext.bind(ExceptionEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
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
        eventContext.unbind(ExceptionEvent.class, this);
        super.unbindEvents();
    }

    /** The management's test of this store: a connection to its database can be opened */
    public void handle(ExceptionEvent event) {
        try {
            database.getConnection().close();
            event.setHandled();
        } catch (Throwable e) {
            event.setError(e);
        }
    }

    /** Creates the account and the group table where the database lacks them */
    private void createTables() throws SQLException {
        Connection connection = database.getConnection();
        try {
            DatabaseMetaData meta = connection.getMetaData();
            String textType = textType(meta);
            for (String table : new String[] { ACCOUNT_TABLE, GROUP_TABLE }) {
                if (!tableExists(meta, table)) {
                    Statement statement = connection.createStatement();
                    try {
                        statement.executeUpdate("CREATE TABLE " + table + " (" + DOMAIN_COLUMN + " VARCHAR(255) NOT NULL, "
                                + NAME_COLUMN + " VARCHAR(255) NOT NULL, " + DATA_COLUMN + " " + textType + ", PRIMARY KEY ("
                                + DOMAIN_COLUMN + ", " + NAME_COLUMN + "))");
                    } finally {
                        statement.close();
                    }
                }
            }
        } finally {
            connection.close();
        }
    }

    private static boolean tableExists(DatabaseMetaData meta, String table) throws SQLException {
        for (String name : new String[] { table, table.toUpperCase(), table.toLowerCase() }) {
            ResultSet tables = meta.getTables(null, null, name, null);
            try {
                if (tables.next()) {
                    return true;
                }
            } finally {
                tables.close();
            }
        }
        return false;
    }

    /** The database's type for long text (CLOB, else LONGVARCHAR), else a long VARCHAR */
    private static String textType(DatabaseMetaData meta) throws SQLException {
        String longText = null;
        ResultSet types = meta.getTypeInfo();
        try {
            while (types.next()) {
                int type = types.getInt("DATA_TYPE");
                if (type == Types.CLOB) {
                    return types.getString("TYPE_NAME");
                }
                if (type == Types.LONGVARCHAR && longText == null) {
                    longText = types.getString("TYPE_NAME");
                }
            }
        } finally {
            types.close();
        }
        return longText != null ? longText : "VARCHAR(8000)";
    }

    /** Reads the domain's rows of a table into the index */
    private void loadEntries(String table, EntryIndex index) throws Exception {
        Connection connection = database.getConnection();
        try {
            PreparedStatement statement = connection.prepareStatement(
                    "SELECT " + NAME_COLUMN + ", " + DATA_COLUMN + " FROM " + table + " WHERE " + DOMAIN_COLUMN + " = ?");
            try {
                statement.setString(1, eventContext.getName());
                ResultSet rows = statement.executeQuery();
                try {
                    while (rows.next()) {
                        String name = rows.getString(1);
                        String data = rows.getString(2);
                        if (data != null) {
                            index.put(name, new XMLDataReader<Object>().read(new ByteArrayInputStream(data.getBytes(ENCODING))));
                        }
                    }
                } finally {
                    rows.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    /** Writes one entry (replacing the row of that name) */
    private void saveEntry(String table, String name, Object entry) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLDataWriter<Object>().write(entry, out);
        String data = new String(out.toByteArray(), ENCODING);

        Connection connection = database.getConnection();
        try {
            boolean autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
            try {
                delete(connection, table, name);
                PreparedStatement insert = connection.prepareStatement(
                        "INSERT INTO " + table + " (" + DOMAIN_COLUMN + ", " + NAME_COLUMN + ", " + DATA_COLUMN + ") VALUES (?, ?, ?)");
                try {
                    insert.setString(1, eventContext.getName());
                    insert.setString(2, name);
                    insert.setString(3, data);
                    insert.executeUpdate();
                } finally {
                    insert.close();
                }
                connection.commit();
            } catch (Exception ex) {
                connection.rollback();
                throw ex;
            } finally {
                connection.setAutoCommit(autoCommit);
            }
        } finally {
            connection.close();
        }
    }

    /** Deletes the row of an entry */
    private void deleteEntry(String table, String name) throws SQLException {
        Connection connection = database.getConnection();
        try {
            delete(connection, table, name);
        } finally {
            connection.close();
        }
    }

    private void delete(Connection connection, String table, String name) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(
                "DELETE FROM " + table + " WHERE " + DOMAIN_COLUMN + " = ? AND " + NAME_COLUMN + " = ?");
        try {
            statement.setString(1, eventContext.getName());
            statement.setString(2, name);
            statement.executeUpdate();
        } finally {
            statement.close();
        }
    }

    private void removeAccountsFromGroup(String groupName) {
        AccountsEvent accountsEvent = new AccountsEvent(eventContext);
        onAccountsEvent(accountsEvent);
        for (Account account : accountsEvent.getAccounts()) {
            if (groupName.equals(account.getGroupName())) {
                account.setGroupName(null);
                handle(new AccountEvent2(eventContext, account));
            }
        }
    }

    private void logStartup() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "Database store of domain " + eventContext.getName() + " started on " + database.getUrl());
        }
    }

    private void logWarning(Exception ex) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, "Database store: could not write to " + database.getUrl(), ex);
        }
    }

    // Static ---------------------------------------------------------------------------------------------------------

    static {
        XMLDataWriter.registerDelegate(Account.class, new PropertyOrderDelegate());
        XMLDataWriter.registerDelegate(Group.class, new ExcludedPropertiesDelegate());
    }

    // Constants ------------------------------------------------------------------------------------------------------

    private static final String ACCOUNT_TABLE = "MFT_ACCOUNTS";
    private static final String GROUP_TABLE = "MFT_GROUPS";
    private static final String DOMAIN_COLUMN = "DOMAIN_NAME";
    private static final String NAME_COLUMN = "ENTRY_NAME";
    private static final String DATA_COLUMN = "ENTRY_DATA";
    private static final String ENCODING = "UTF-8";
}
