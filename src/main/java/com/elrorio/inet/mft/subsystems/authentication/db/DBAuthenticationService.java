/*
 * Checks a login and password against a database by filling a configured SQL pattern with the user
 * name and (optionally hashed) password, and treats any returned row as a match. Connections come
 * from a pooled DataSource that the constructor builds from the URI and database credentials. The
 * service answers direct authenticate calls. Once bindEvents has attached it, it also answers
 * PathRequest events: it resolves or creates the account, checks it, asks the event context
 * whether login is allowed, looks up the group and stores all three on the request with a new file
 * system. All string constants are produced at class load by the XOR routine at the end of the
 * file.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.AccountNotFoundException;
import com.elrorio.inet.mft.AccountTemplateEvent;
import com.elrorio.inet.mft.AuthenticationRequest;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.RequestRejectedException;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DBAuthenticationService extends BaseService implements AuthenticationService, RequestHandler {

    public static final String QUERY_STATEMENT = xorDecode(toXorChars(""));
    /**
     * createStatement compares statementType with this constant: an equal value selects a callable
     * statement, and any other value, including null, selects a prepared one.
     */
    public static final String STORED_PROCEDURE_STATEMENT = xorDecode(toXorChars(""));

    /**
     * createStatement pairs these two patterns with the username and password values it passes to
     * the StatementBuilder.
     */
    private static final String USERNAME_QUOTED_PATTERN = xorDecode(toXorChars(""));
    private static final String PASSWORD_QUOTED_PATTERN = xorDecode(toXorChars(""));

    private final String uri;
    private final String username;
    private final String password;
    private final String sqlPattern;
    private final String statementType;
    private final String template;
    private final Hasher hasher;
    private final FileSystemFactory fileSystemFactory;

    /**
     * The pool is created once in the constructor and shared by every authentication;
     * getConnection takes connections from it one caller at a time.
     */
    private final DataSource dataSource;

    /**
     * Holds the message table and the logger name, filled once in the static block. Entries are
     * read by index in handle, toString and the log helpers, so those indices must stay aligned
     * with this table.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[22];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
        strings[17] = xorDecode(toXorChars(""));
        strings[18] = xorDecode(toXorChars(""));
        strings[19] = xorDecode(toXorChars(""));
        strings[20] = xorDecode(toXorChars(""));
        strings[21] = xorDecode(toXorChars(""));
        STRINGS = strings;
    }

    /**
     * All fields are assigned before bindEvents runs, because once it is attached the event
     * context may route PathRequest events here. uri must pass Assert.isValidString, and username
     * and password must be non-null before the pool is built. statementType, template and hasher
     * may be null, which means a prepared statement, no account creation and an unhashed password
     * respectively.
     */
    public DBAuthenticationService(
            EventContext eventContext, String uri, String username, String password, String sqlPattern,
            String statementType, String template, Hasher hasher) throws Exception {
        super(eventContext);
        Assert.isValidString(uri);
        this.uri = uri;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
        this.dataSource = new PooledDataSourceFactory(this.uri, this.username, this.password).create();
        Assert.isValidString(sqlPattern);
        this.sqlPattern = sqlPattern;
        this.statementType = statementType;
        this.template = template;
        this.hasher = hasher;
        this.fileSystemFactory = new CommonFileSystemFactory(this.eventContext);
        // logger must be set before logServiceCreated, which writes through it.
        this.logger = Logger.getLogger(STRINGS[21]);
        logServiceCreated();
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public String getUri() {
        return uri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSqlPattern() {
        return sqlPattern;
    }

    public String getStatementType() {
        return statementType;
    }

    public String getTemplate() {
        return template;
    }

    public Hasher getHasher() {
        return hasher;
    }

    /**
     * Returns normally when the query yields at least one row; no row raises
     * InvalidCredentialsException. An AuthenticationException passes through unchanged, and any
     * other failure, such as a SQL error, is wrapped in one. The result set, statement and
     * connection are closed in finally on every path.
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
            connection = getConnection();
            statement = createStatement(connection, credentials.getLogin(), credentials.getPassword());
            resultSet = statement.executeQuery();

            if (!resultSet.next())
                throw new InvalidCredentialsException();
        } catch (AuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new AuthenticationException(e);
        } finally {
            DBTools.close(resultSet, statement, connection);
        }
    }

    /**
     * Takes the login from the request path and the password from its target. The steps run in a
     * fixed order: query, account, enabled and expiry check, login-allowed check, group, then file
     * system. A failure at any step stops the rest and is turned into a RequestException, so the
     * method returns only true.
     */
    public boolean handle(PathRequest request, EventContext context) throws Request.RequestException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
            connection = getConnection();
            String user = request.getPath();
            String pass = request.getTarget();
            statement = createStatement(connection, user, pass);
            resultSet = statement.executeQuery();

            if (!resultSet.next())
                throw new AuthenticationException();

            // A missing account is created from the template only when the request is recursive
            // and a template is configured. The result set is still on the first matching row, so
            // its columns can feed the template.
            Account account = getAccount(user, pass, resultSet, request.isRecursive() && template != null);

            assertAccountValid(account);

            assertLoginAllowed(account, pass);

            Group group = getGroup(account);

            // The file system filter is built from the context name and the user name only, not
            // from the row's columns.
            request.setContext(
                    account,
                    group,
                    fileSystemFactory.create(account, pass, group, Variables.templateFilter(eventContext.getName(), user)));

            return true;
        } catch (AuthenticationException e) {
            throw new Request.RequestException(request, STRINGS[13]);
        } catch (AccountNotFoundException e) {
            throw new Request.RequestException(request, STRINGS[14]);
        } catch (RequestRejectedException e) {
            throw new Request.RequestException(request, STRINGS[16]);
        } catch (FileSystemFactory.CreationException e) {
            throw new Request.RequestException(request, STRINGS[15]);
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        } finally {
            DBTools.close(resultSet, statement, connection);
        }
    }

    @Override
    public String toString() {
        // Joins the configuration, the file system factory, the data source and the base
        // description; the password field is not included.
        return STRINGS[0] + uri + '\'' +
                STRINGS[3] + username + '\'' +
                STRINGS[7] +
                STRINGS[5] + sqlPattern + '\'' +
                STRINGS[6] + statementType + '\'' +
                STRINGS[8] + template + '\'' +
                STRINGS[1] + hasher +
                STRINGS[9] + fileSystemFactory +
                STRINGS[2] + dataSource +
                STRINGS[4] + super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        eventContext.attach(this, PathRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.detach(this, PathRequest.class);
        super.unbindEvents();
    }

    /**
     * If the first attempt throws, the error is logged at FINE and the pool is asked exactly once
     * more; a second failure propagates to the caller. Holding the dataSource monitor makes
     * concurrent callers take connections one at a time.
     */
    private Connection getConnection() throws SQLException {
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                logger.log(Level.FINE, STRINGS[17], e);
                return dataSource.getConnection();
            }
        }
    }

    /**
     * When a hasher is configured, the value paired with the password pattern is
     * hasher.createHash(username, password) instead of the raw password, so the database must hold
     * the same hash.
     */
    private PreparedStatement createStatement(Connection connection, String username, String password) throws SQLException {
        if (hasher != null)
            password = hasher.createHash(username, password);

        StatementBuilder statementBuilder = new StatementBuilder();
        statementBuilder.addEntry(new StatementBuilder$StringEntry(USERNAME_QUOTED_PATTERN, username));
        statementBuilder.addEntry(new StatementBuilder$StringEntry(PASSWORD_QUOTED_PATTERN, password));

        return STORED_PROCEDURE_STATEMENT.equals(statementType)
                ? statementBuilder.createCallableStatement(sqlPattern, connection)
                : statementBuilder.createPreparedStatement(sqlPattern, connection);
    }

    /**
     * The account is first looked up through the event context, and an existing one is returned
     * whatever create says. Otherwise, if create is false, a plain Exception naming the user is
     * thrown. If create is true, the template's createAccount receives the name, the raw request
     * password and a filter carrying the row's attributes. An AccountEvent2 then announces the new
     * account before it is returned.
     */
    private Account getAccount(String name, String password,
                               ResultSet resultSet, boolean create) throws Exception {
        Account account = eventContext.post(new AccountLookupRequest(name)).getAccount();
        if (account != null)
            return account;
        if (!create)
            throw new Exception(String.format(STRINGS[19], name));
        Account result = new AccountTemplateEvent(eventContext, template)
                .dispatch()
                .getTemplate().createAccount(name, password,
                        Variables.templateFilter(eventContext.getName(), name, attributesMap(resultSet)));
        new AccountEvent2(eventContext, result).dispatch();
        return result;
    }

    /**
     * Walks columns 1 to getColumnCount on the current row, since JDBC columns are 1-based. A
     * column with no name or a null value is skipped with a FINE log. Each remaining value is
     * stored twice, under the keys that the two pattern functions derive from the column name. A
     * later column that yields the same key overwrites an earlier one. For example, with three
     * columns where the second value is null, the map ends with four entries if all keys differ.
     */
    private Map<String, String> attributesMap(ResultSet resultSet) throws Exception {
        ResultSetMetaData metaData = resultSet.getMetaData();
        UnaryFunction dbcolumnPattern = Variables.dbcolumnPattern();
        UnaryFunction queryattrPattern = Variables.queryattrPattern();
        Map<String, String> result = CollectionTools.newMap();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            String name = metaData.getColumnName(i);
            if (name == null) {
                logColumnNotAvailable(i);
                continue;
            }
            Object value = resultSet.getObject(i);
            if (value == null) {
                logColumnValueNotAvailable(name);
                continue;
            }
            result.put((String) dbcolumnPattern.evaluate(name), value.toString());
            result.put((String) queryattrPattern.evaluate(name), value.toString());
        }
        return result;
    }

    /**
     * A disabled or expired account is rejected with a plain Exception, which handle logs and
     * reports with its message.
     */
    private void assertAccountValid(Account account) throws Exception {
        if (!account.isEnabled() || account.isExpired())
            throw new Exception(STRINGS[18]);
    }

    /**
     * The result of post is ignored, so only an exception thrown by post stops the login.
     */
    private void assertLoginAllowed(Account account, String params) throws Request.RequestException {
        eventContext.post(new AuthenticationRequest(account, params));
    }

    /**
     * Resolves the group by the account's group name through the event context.
     */
    private Group getGroup(Account account) throws Request.RequestException {
        return eventContext.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    /**
     * Each log helper checks isLoggable first, so a message is formatted only when it will be
     * written.
     */
    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(STRINGS[12], eventContext.getName()));
    }

    private void logColumnNotAvailable(int column) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, String.format(STRINGS[11], column));
    }


    private void logColumnValueNotAvailable(String name) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, String.format(STRINGS[10], name));
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, STRINGS[20], e);
    }

    // Decoding of the encoded string constants: single chars get an extra XOR first
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        // Only a one-character array gets this extra XOR with 0x4c. Combined with keys[0] = 0x4a
        // in xorDecode, that character is changed by 0x06 overall.
        if (data.length == 1)
            data[0] ^= 0x4c;
        return data;
    }

    /**
     * XORs each char in place with keys[i % 5], so the key sequence repeats every five chars; for
     * example, index 7 uses keys[2] = 0x6b. The result is interned, so equal constants share one
     * String instance.
     */
    private static String xorDecode(char[] data) {
        final int[] keys = {0x4a, 0x7e, 0x6b, 0x18, 0x4c};
        int len = data.length;
        for (int i = 0; i < len; i++) {
            data[i] ^= keys[i % keys.length];
        }
        return new String(data).intern();
    }


}
