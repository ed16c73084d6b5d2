/*
 * Authenticates users against an LDAP directory for a domain and, as a handler of PathRequest
 * events, turns a successful login into an account, group and file system set on the request.
 * handle() first runs authenticate(), which binds with the caller's own password and then does a
 * search bind that must find at least one entry. It then repeats the search bind and search, and
 * uses the first entry's attributes when an account must be created from the template. The account
 * is then checked, approved by the domain and given its group. The constructor attaches the
 * handler to the domain, and every directory context and result set is closed in a finally block.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.AccountNotFoundException;
import com.elrorio.inet.mft.RequestRejectedException;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.AccountTemplateEvent;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.mft.AuthenticationRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.functor.UnaryFunction;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPAuthenticationService extends BaseService implements AuthenticationService, RequestHandler {

    /**
     * Assigned in the static initializer. LDAP_SCHEMA is used as a MessageFormat pattern, with the
     * host as argument 0 and the port string as argument 1.
     */
    private static final String AUTHENTICATION_TYPE;
    private static final String SOCKET_FACTORY_PROPERTY;
    private static final String SOCKET_FACTORY_CLASS;
    private static final String CONTEXT_FACTORY_CLASS;
    private static final String SECURITY_PROTOCOL;
    /**
     * Subtree scope searches the base entry and every entry below it.
     */
    private static final int SEARCH_SCOPE = SearchControls.SUBTREE_SCOPE;
    private static final String LDAP_SCHEMA;

    private final String host;
    private final int port;
    /**
     * Built once in the constructor from host and port, and put into every environment.
     */
    private final String url;
    private final boolean useSsl;
    /**
     * Pattern that is evaluated with the DN-escaped login to give the DN for the bind made with
     * the user's own password.
     */
    private final String userDN;
    /**
     * Pattern for the search bind; the constructor falls back to userDN when none is given.
     */
    private final String searchUserDN;
    /**
     * Search-bind password pattern, evaluated through the password filter with the user's password
     * before each search bind.
     */
    private final String password;
    private final String baseDN;
    private final String filterPattern;
    /**
     * Account template name; when it is null, handle() never creates missing accounts.
     */
    private final String template;
    /**
     * Optional; when set, createQuery puts the hash of login and password into the filter instead
     * of the plain password.
     */
    private final Hasher hasher;
    private final FileSystemFactory fileSystemFactory;

    /**
     * host and filterPattern must be valid strings, port must be a valid port, and userDN,
     * password and baseDN must be non-null, while template, hasher and searchUserDN may be null.
     * The logger is assigned before logInstanceCreated uses it, and bindEvents runs last so that
     * events reach the handler only once every field is set.
     */
    public LDAPAuthenticationService(Domain domain, String host, int port, boolean useSsl, String userDN, String searchUserDN, String password, String baseDN, String filterPattern, String template, Hasher hasher) {
        super(domain);
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        // The port is passed as a string because MessageFormat formats a Number with locale
        // grouping, so 10389 could become "10,389" and break the URL.
        url = new MessageFormat(LDAP_SCHEMA).format(new Object[] { this.host, Integer.toString(this.port) });
        this.useSsl = useSsl;
        Assert.notNull(userDN);
        this.userDN = userDN;
        this.searchUserDN = (searchUserDN != null) ? searchUserDN : userDN;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(baseDN);
        this.baseDN = baseDN;
        Assert.isValidString(filterPattern);
        this.filterPattern = filterPattern;
        this.template = template;
        this.hasher = hasher;
        fileSystemFactory = new CommonFileSystemFactory(domain);
        logger = Logger.getLogger(MESSAGES[24]);
        logInstanceCreated();
        bindEvents();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public String getUserDN() {
        return userDN;
    }

    public String getSearchUserDN() {
        return searchUserDN;
    }

    public String getPassword() {
        return password;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public String getFilterPattern() {
        return filterPattern;
    }

    public String getTemplate() {
        return template;
    }

    public Hasher getHasher() {
        return hasher;
    }

    /**
     * The access check runs first, so an empty password is rejected before any search bind. Either
     * step reports failure only as InvalidCredentialsException.
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        authenticateAccess(credentials);
        authenticateSearch(credentials);
    }

    /**
     * The request carries the login as its path, the password as its target and the client's
     * domain name as its label. It returns true on success, and every failure becomes a
     * RequestException. The specific catch clauses must come before the catch for Exception, or
     * they would never be reached.
     */
    public boolean handle(PathRequest request, EventContext eventContext) throws RequestException {
        DirContext context = null;
        NamingEnumeration results = null;
        try {
            String login = request.getPath();
            String pass = request.getTarget();
            String domainName = request.getLabel();
            authenticate(new Credentials(login, pass, domainName, domain.getName()));
            // The same search bind and search as in authenticateSearch are repeated here, with
            // this context opened after authenticate has returned.
            Hashtable environment = createEnvironment((String) Variables.usernameFilter(LDAPTools.escapeDN(login)).evaluate(searchUserDN), (String) Variables.passwordFilter(pass).evaluate(password));
            context = new InitialDirContext(environment);
            String name = createName(login, pass);
            String query = createQuery(login, pass);
            SearchControls controls = createSearchControls();
            logSearching(login, controls.getSearchScope());
            results = context.search(name, query, controls);
            // No matching entry leads to the generic catch, which logs the error and rethrows with
            // this message.
            if (!results.hasMore()) {
                throw new Exception(MESSAGES[31]);
            }
            // Only the first search result is used. An account is created only when the request is
            // recursive and a template is configured.
            Account account = getAccount(login, pass, ((SearchResult) results.next()).getAttributes(), (request.isRecursive() && (template != null)));
            assertAccountValid(account);
            assertLoginAllowed(account, pass);
            Group group = getGroup(account);
            // The file system is built with template variables taken from the service's domain
            // name and the login.
            request.setContext(account, group, this.fileSystemFactory.create(account, pass, group, Variables.templateFilter(domain.getName(), login)));
        }
        catch (AuthenticationException exc) {
            throw new RequestException(request, MESSAGES[29]);
        }
        catch (AccountNotFoundException exc) {
            throw new RequestException(request, MESSAGES[27]);
        }
        catch (RequestRejectedException exc) {
            throw new RequestException(request, MESSAGES[28]);
        }
        catch (FileSystemFactory.CreationException exc) {
            throw new RequestException(request, MESSAGES[30]);
        }
        catch (Exception exc) {
            logError(exc);
            throw new RequestException(request, exc.getMessage());
        }
        finally {
            // The result set is closed before the context it came from, whether the method
            // succeeds or fails.
            LDAPTools.close(results);
            LDAPTools.close(context);
        }
        return true;
    }

    @Override
    public String toString() {
        // Each configuration field and the superclass description are appended between labels from
        // MESSAGES; the password field is not appended.
        return MESSAGES[8] + host + '\'' + MESSAGES[5] + port + MESSAGES[12] + url + '\'' + MESSAGES[7] + useSsl + MESSAGES[2] + userDN + '\'' + MESSAGES[4] + searchUserDN + '\'' + MESSAGES[13] + MESSAGES[9] + baseDN + '\'' + MESSAGES[6] + filterPattern + '\'' + MESSAGES[11] + template + '\'' + MESSAGES[3] + hasher + MESSAGES[1] + fileSystemFactory + MESSAGES[10] + super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.attach(this, PathRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Detaching happens in the reverse order of bindEvents.
        domain.detach(this, PathRequest.class);
        super.unbindEvents();
    }

    /**
     * A null or empty password is rejected up front because a simple bind with an empty password
     * is treated as an unauthenticated bind under LDAP (RFC 4513) and can succeed. list("") makes
     * the server answer with the bound identity. NameNotFoundException shows that the bind worked
     * even though the name cannot be listed, so it counts as success. Any other exception means
     * the credentials are invalid.
     */
    private void authenticateAccess(Credentials credentials) throws InvalidCredentialsException {
        String accessPassword = credentials.getPassword();
        if (accessPassword == null || accessPassword.length() == 0) {
            throw new InvalidCredentialsException();
        }
        DirContext context = null;
        try {
            Hashtable environment = createEnvironment((String) Variables.usernameFilter(LDAPTools.escapeDN(credentials.getLogin())).evaluate(userDN), credentials.getPassword());
            context = new InitialDirContext(environment);
            context.list("");
        }
        catch (NameNotFoundException ignored) {
        }
        catch (Exception exc) {
            throw new InvalidCredentialsException();
        }
        finally {
            LDAPTools.close(context);
        }
    }

    /**
     * Binds with the evaluated searchUserDN and password patterns and runs the configured search.
     * It succeeds only if at least one entry comes back. Every failure, including the bind itself,
     * is logged at FINE and reported as InvalidCredentialsException.
     */
    private void authenticateSearch(Credentials credentials) throws InvalidCredentialsException {
        DirContext context = null;
        NamingEnumeration results = null;
        try {
            String login = credentials.getLogin();
            String pass = credentials.getPassword();
            Hashtable environment = createEnvironment((String) Variables.usernameFilter(LDAPTools.escapeDN(login)).evaluate(searchUserDN), (String) Variables.passwordFilter(pass).evaluate(password));
            context = new InitialDirContext(environment);
            String name = createName(login, password);
            String query = createQuery(login, password);
            SearchControls controls = createSearchControls();
            logSearching(login, controls.getSearchScope());
            results = context.search(name, query, controls);
            if (!results.hasMore()) {
                throw new Exception(MESSAGES[33]);
            }
        }
        catch (Exception exc) {
            logError(exc);
            throw new InvalidCredentialsException();
        }
        finally {
            LDAPTools.close(results);
            LDAPTools.close(context);
        }
    }

    /**
     * The SSL entries are added only when useSsl is set. logEnvironment runs before the credential
     * is put into the table, so the logged environment never contains the password.
     */
    private Hashtable createEnvironment(String dn, String pass) {
        Hashtable environment = new Hashtable();
        environment.put(MESSAGES[16], CONTEXT_FACTORY_CLASS);
        environment.put(MESSAGES[19], url);
        environment.put(MESSAGES[18], AUTHENTICATION_TYPE);
        environment.put(MESSAGES[20], dn);
        if (useSsl) {
            environment.put(SOCKET_FACTORY_PROPERTY, SOCKET_FACTORY_CLASS);
            environment.put(MESSAGES[21], SECURITY_PROTOCOL);
        }
        logEnvironment(environment);
        environment.put(MESSAGES[17], pass);
        return environment;
    }

    /**
     * Login and password are DN-escaped before being put into the baseDN pattern.
     */
    private String createName(String login, String pass) {
        return (String) Variables.authenticationFilter(LDAPTools.escapeDN(login), LDAPTools.escapeDN(pass)).evaluate(baseDN);
    }

    /**
     * The hash replaces the password before escaping, so the hash text is filter-escaped too. For
     * example, the login a*b goes into the filter as a\2ab.
     */
    private String createQuery(String login, String pass) {
        if (hasher != null) {
            pass = hasher.createHash(login, pass);
        }
        return (String) Variables.authenticationFilter(escapeFilter(login), escapeFilter(pass)).evaluate(filterPattern);
    }

    /**
     * Escapes the five characters that RFC 4515 reserves in search filters, working one character
     * at a time so that output backslashes are never escaped again. For example, (x) becomes
     * \28x\29. Null gives null, and every other character is copied unchanged.
     */
    private static String escapeFilter(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    result.append("\\5c");
                    break;
                case '*':
                    result.append("\\2a");
                    break;
                case '(':
                    result.append("\\28");
                    break;
                case ')':
                    result.append("\\29");
                    break;
                case '\0':
                    result.append("\\00");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    private SearchControls createSearchControls() {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SEARCH_SCOPE);
        return controls;
    }

    /**
     * Looks the login up through the domain. When it is missing and creation is allowed, the
     * configured template is fetched by name and the account is built with template variables that
     * include the LDAP attributes, then announced with an AccountEvent2. Otherwise it throws with
     * a message formatted with the login.
     */
    private Account getAccount(String login, String password, Attributes attributes, boolean createIfNotExists) throws Exception {
        Account account = domain.post(new AccountLookupRequest(login)).getAccount();
        if (account == null) {
            if (createIfNotExists) {
                account = new AccountTemplateEvent(domain, this.template).dispatch().getTemplate().createAccount(login, password, Variables.templateFilter(domain.getName(), login, attributesMap(attributes)));
                new AccountEvent2(domain, account).dispatch();
            } else {
                throw new Exception(String.format(MESSAGES[26], login));
            }
        }
        return account;
    }

    /**
     * Attribute.get gives only the first value of a multi-valued attribute. Attributes with no
     * value are logged and skipped. Names are mapped through the query-attribute pattern, so two
     * names that map to the same key leave only the later value.
     */
    private Map<String, String> attributesMap(Attributes attributes) throws Exception {
        UnaryFunction queryAttrPattern = Variables.queryattrPattern();
        Map<String, String> tmp = CollectionTools.newMap();
        NamingEnumeration all = attributes.getAll();
        while (all.hasMore()) {
            Attribute attribute = (Attribute)all.next();
            String attrName = attribute.getID();
            Object attrValue = attribute.get();
            if (attrValue == null) {
                logAttributeIsNull(attrName);
                continue;
            }
            tmp.put((String) queryAttrPattern.evaluate(attrName), attrValue.toString());
        }
        return tmp;
    }

    private void assertAccountValid(Account account) throws Exception {
        // Only an account that is enabled and not expired passes.
        if (!(account.isEnabled() && !account.isExpired())) throw new Exception(MESSAGES[22]);
    }

    /**
     * The login decision is left to whatever handles AuthenticationRequest on the domain. The
     * result is discarded, so only a thrown exception stops the login.
     */
    private void assertLoginAllowed(Account account, String password) throws RequestException {
        domain.post(new AuthenticationRequest(account, password));
    }

    private Group getGroup(Account account) throws RequestException {
        return domain.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private void logInstanceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(MESSAGES[0], domain.getName());
            logger.log(Level.INFO, message);
        }
    }

    private void logEnvironment(Hashtable environment) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, MESSAGES[32] + environment);
        }
    }

    private void logSearching(String login, int searchScope) {
        if (logger.isLoggable(Level.FINE)) {
            // A constant from MESSAGES takes the place of the password, so the logged name and
            // filter show the real login but never the real password.
            String baseDnFilter = (String) Variables.authenticationFilter(LDAPTools.escapeDN(login), LDAPTools.escapeDN(MESSAGES[15])).evaluate(baseDN);
            String queryFilter = (String) Variables.authenticationFilter(escapeFilter(login), escapeFilter(MESSAGES[15])).evaluate(filterPattern);
            String message = String.format(MESSAGES[14], baseDnFilter, queryFilter, searchScope);
            logger.log(Level.FINE, message);
        }
    }

    private void logAttributeIsNull(String attrName) {
        if (logger.isLoggable(Level.FINE)) {
            String message = String.format(MESSAGES[25], attrName);
            logger.log(Level.FINE, message);
        }
    }

    private void logError(Exception exc) {
        if (logger.isLoggable(Level.FINE)) {
            // Errors are logged only at FINE, so failed logins leave no trace at higher levels.
            logger.log(Level.FINE, MESSAGES[23], exc);
        }
    }

    /**
     * Holds 34 entries, filled in the static initializer.
     */
    private static final String[] MESSAGES;

    /**
     * XORs each char in place with a key picked by its index modulo 5. A one-char array first gets
     * an extra XOR with 0x4f. The result is interned.
     */
    private static String decode(char[] data) {
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 0x4f);
        }
        for (int i = 0; i < data.length; i++) {
            switch (i % 5) {
                case 0:
                    data[i] = (char) (data[i] ^ 13);
                    break;
                case 1:
                    data[i] = (char) (data[i] ^ 70);
                    break;
                case 2:
                    data[i] = (char) (data[i] ^ 66);
                    break;
                case 3:
                    data[i] = (char) (data[i] ^ 19);
                    break;
                default:
                    data[i] = (char) (data[i] ^ 79);
            }
        }
        return new String(data).intern();
    }

    static {
        // The array is published to MESSAGES only after all 34 slots have been filled.
        String[] messages = new String[34];
        AUTHENTICATION_TYPE = decode("".toCharArray());
        SOCKET_FACTORY_PROPERTY = decode("".toCharArray());
        SOCKET_FACTORY_CLASS = decode("".toCharArray());
        CONTEXT_FACTORY_CLASS = decode("".toCharArray());
        SECURITY_PROTOCOL = decode("".toCharArray());
        LDAP_SCHEMA = decode("".toCharArray());
        messages[0] = decode("".toCharArray());
        messages[1] = decode("".toCharArray());
        messages[2] = decode("".toCharArray());
        messages[3] = decode("".toCharArray());
        messages[4] = decode("".toCharArray());
        messages[5] = decode("".toCharArray());
        messages[6] = decode("".toCharArray());
        messages[7] = decode("".toCharArray());
        messages[8] = decode("".toCharArray());
        messages[9] = decode("".toCharArray());
        messages[10] = decode("".toCharArray());
        messages[11] = decode("".toCharArray());
        messages[12] = decode("".toCharArray());
        messages[13] = decode("".toCharArray());
        messages[14] = decode("".toCharArray());
        messages[15] = decode("".toCharArray());
        messages[16] = decode("".toCharArray());
        messages[17] = decode("".toCharArray());
        messages[18] = decode("".toCharArray());
        messages[19] = decode("".toCharArray());
        messages[20] = decode("".toCharArray());
        messages[21] = decode("".toCharArray());
        messages[22] = decode("".toCharArray());
        messages[23] = decode("".toCharArray());
        messages[24] = decode("".toCharArray());
        messages[25] = decode("".toCharArray());
        messages[26] = decode("".toCharArray());
        messages[27] = decode("".toCharArray());
        messages[28] = decode("".toCharArray());
        messages[29] = decode("".toCharArray());
        messages[30] = decode("".toCharArray());
        messages[31] = decode("".toCharArray());
        messages[32] = decode("".toCharArray());
        messages[33] = decode("".toCharArray());
        MESSAGES = messages;
    }

}
