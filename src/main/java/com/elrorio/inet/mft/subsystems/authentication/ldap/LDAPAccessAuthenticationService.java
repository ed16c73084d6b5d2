/*
 * Authenticates users against an LDAP directory and serves PathRequest events on its event
 * context. A login is checked by binding with a DN built from the escaped login and a configured
 * pattern. handle then finds or creates the account, checks it is enabled and unexpired, posts an
 * authentication request, resolves the group and attaches account, group and a new file system to
 * the request. Each failure kind becomes a RequestException with a fixed message. The constructor
 * builds the URL once and attaches the handler, so the service serves requests as soon as it is
 * constructed, until unbindEvents detaches it.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.LoginDeniedException;
import com.elrorio.inet.mft.LoginRestrictedException;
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
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LDAPAccessAuthenticationService extends BaseService implements AuthenticationService, RequestHandler {

    /**
     * Filled by the static initializer at the end of the class; all messages and JNDI keys are
     * read from strings by index, so reordering that table changes which text each path uses.
     */
    private static final String LDAP_SCHEMA;
    private static final String SECURITY_PROTOCOL;
    private static final String SOCKET_FACTORY_PROPERTY;
    private static final String CONTEXT_FACTORY_CLASS;
    private static final String AUTHENTICATION_TYPE;
    private static final String SOCKET_FACTORY_CLASS;
    private static final String[] strings;

    private final String host;
    private final int port;
    private final boolean useSsl;
    private final String userDNPattern;
    private final String url;
    private final String template;
    private final boolean emptyPasswordAllowed;
    private final FileSystemFactory fileSystemFactory;

    public LDAPAccessAuthenticationService(EventContext _context, String _host, int _port, boolean _useSsl, String _userDNPattern, String _accountTemplate, boolean _emptyPasswordAllowed) {
        super(_context);

        Assert.isValidString(_host);
        host = _host;
        // The port is checked against the bounds 0 and 65536.
        Assert.inRangeExclusive(_port, 0L, 65536L, strings[24]);
        port = _port;
        useSsl = _useSsl;
        Assert.isValidString(_userDNPattern);
        userDNPattern = _userDNPattern;
        // MessageFormat gets host as argument 0 and the port as argument 1, already a string; a
        // raw Integer would be formatted with grouping, e.g. 10389 as 10,389.
        url = new MessageFormat(LDAP_SCHEMA).format(new Object[]{host, Integer.toString(port)});
        template = _accountTemplate;
        emptyPasswordAllowed = _emptyPasswordAllowed;

        fileSystemFactory = new CommonFileSystemFactory(_context);

        // logger is inherited and must be set before logServiceCreated reads it.
        logger = Logger.getLogger(strings[25]);

        logServiceCreated();

        // Attaching last means the handler is reachable only once every field is assigned.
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

    public String getUserDNPattern() {
        return userDNPattern;
    }

    public String getUrl() {
        return url;
    }

    public String getTemplate() {
        return template;
    }

    public boolean isEmptyPasswordAllowed() {
        return emptyPasswordAllowed;
    }

    @Override
    public void authenticate(Credentials _credentials) throws AuthenticationException {
        // Rejected before any connection, so an empty password never reaches the bind when this is
        // disabled.
        if (!emptyPasswordAllowed && _credentials.getPassword().length() == 0) {
            throw new InvalidCredentialsException();
        }

        DirContext context = null;
        try {
            // The login is escaped before it is substituted into userDNPattern, so DN special
            // characters in it cannot change the DN's structure; the result is the bind principal.
            String filter = (String) Variables.usernameFilter(LDAPTools.escapeDN(_credentials.getLogin())).evaluate(userDNPattern);
            Hashtable env = createEnvironment(filter, _credentials.getPassword());

            // Creating the context carries out the bind with the environment; a rejected bind
            // throws and lands in the catch below.
            context = new InitialDirContext(env);
            try {
                // A NameNotFoundException here still means the bind was accepted, so it is
                // swallowed.
                context.list("");
            } catch (NameNotFoundException e) {
                // ignored: the bind succeeded, the credentials are accepted
            }
        } catch (Exception e) {
            // Every failure, including an unreachable server or a bad pattern, is reported as
            // invalid credentials.
            throw new InvalidCredentialsException();
        } finally {
            // Runs on success and failure alike; context is still null if the constructor threw.
            LDAPTools.close(context);
        }
    }

    @Override
    public boolean handle(PathRequest _request, EventContext _context) throws RequestException {
        try {
            String login = _request.getPath();
            String hostId = _request.getTarget();
            String acctProf = _request.getLabel();
            Credentials credentials = new Credentials(login, hostId, acctProf, eventContext.getName());
            // Credentials are checked first, so a failed bind never looks up or creates an
            // account.
            authenticate(credentials);
            // Accounts are created on the fly only for recursive requests and only when a template
            // is configured.
            boolean addAccount = _request.isRecursive() && template != null;
            Account account = getAccount(login, hostId, addAccount);
            assertAccountValid(account);
            assertLoginAllowed(account, hostId);
            Group group = getGroup(account);
            _request.setContext(account, group, fileSystemFactory.create(account, hostId, group, Variables.templateFilter(eventContext.getName(), login)));
            return true;
        } catch (AuthenticationException e) {
            throw new RequestException(_request, strings[23]);
        } catch (LoginDeniedException e) {
            throw new RequestException(_request, strings[20]);
        } catch (LoginRestrictedException e) {
            throw new RequestException(_request, strings[21]);
        } catch (FileSystemFactory.CreationException e) {
            throw new RequestException(_request, strings[22]);
        } catch (Exception e) {
            logError(e);
            throw new RequestException(_request, e.getMessage());
        }
    }

    @Override
    public String toString() {
        return strings[13] + host + '\'' +
                strings[19] + port +
                strings[15] + useSsl +
                strings[11] + userDNPattern + '\'' +
                strings[14] + url + '\'' +
                strings[17] + template + '\'' +
                strings[12] + emptyPasswordAllowed +
                strings[16] + fileSystemFactory +
                strings[18] +
                super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        eventContext.attach(this, PathRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Reverse order of bindEvents: this handler is detached before the base class unbinds.
        eventContext.detach(this, PathRequest.class);
        super.unbindEvents();
    }

    /**
     * Raw Hashtable because InitialDirContext takes a Hashtable as its environment.
     */
    private Hashtable createEnvironment(String _userDn, String _password) {
        Hashtable<String, String> environment = new Hashtable<String, String>();
        environment.put(strings[6], CONTEXT_FACTORY_CLASS);
        environment.put(strings[5], url);
        environment.put(strings[9], AUTHENTICATION_TYPE);
        environment.put(strings[8], _userDn);
        // SSL adds only the socket factory and security protocol entries; without it the URL
        // scheme is the only transport setting.
        if (useSsl) {
            environment.put(SOCKET_FACTORY_PROPERTY, SOCKET_FACTORY_CLASS);
            environment.put(strings[7], SECURITY_PROTOCOL);
        }
        // Logged before the password is added, so FINE output never contains the password.
        logEnvironment(environment);
        environment.put(strings[4], _password);
        return environment;
    }

    /**
     * If no account exists and creation is allowed, it is built from the template, announced with
     * AccountEvent2 and returned; otherwise an exception naming the login is thrown.
     */
    private Account getAccount(String _login, String _hostIdentifier, boolean _addAccount) throws Exception {
        Account account = eventContext.post(new AccountLookupRequest(_login)).getAccount();
        if (account != null) {
            return account;
        } else if (_addAccount) {
            account = new AccountTemplateEvent(eventContext, template).dispatch().createAccount(_login, _hostIdentifier, Variables.templateFilter(eventContext.getName(), _login));
            new AccountEvent2(eventContext, account).dispatch();
            return account;
        } else {
            throw new Exception(String.format(strings[3], _login));
        }
    }

    private void assertAccountValid(Account _account) throws Exception {
        // A disabled account and an expired one are both rejected with the same message.
        if (!_account.isEnabled() || _account.isExpired()) {
            throw new Exception(strings[1]);
        }
    }

    private void assertLoginAllowed(Account _account, String _hostIdentifier) throws RequestException {
        // The posted result is ignored; the login is refused only if post throws.
        eventContext.post(new AuthenticationRequest(_account, _hostIdentifier));
    }

    private Group getGroup(Account _account) throws RequestException {
        String groupName = _account.getGroupName();
        return eventContext.post(new GroupRequest(groupName)).getGroup();
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(strings[10], eventContext.getName());
            logger.log(Level.INFO, message);
        }
    }

    private void logEnvironment(Hashtable _environment) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[0] + _environment);
        }
    }

    /**
     * Unexpected errors are logged only at FINE; at higher levels only the rethrown message
     * remains.
     */
    private void logError(Exception e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[2], e);
        }
    }


    static {
        LDAP_SCHEMA = decodeString(toXorChars(""));
        SECURITY_PROTOCOL = decodeString(toXorChars(""));
        SOCKET_FACTORY_PROPERTY = decodeString(toXorChars(""));
        CONTEXT_FACTORY_CLASS = decodeString(toXorChars(""));
        AUTHENTICATION_TYPE = decodeString(toXorChars(""));
        SOCKET_FACTORY_CLASS = decodeString(toXorChars(""));
        strings = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
        };
    }

    /**
     * A one-char input gets an extra XOR with 4 before decodeString runs its own per-index XOR.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five fixed values chosen by its index mod 5; the interned
     * result is the constant.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 39 : i % 5 == 1 ? 120 : i % 5 == 2 ? 25 : i % 5 == 3 ? 22 : 4));
        }
        return new String(chars).intern();
    }
}
