/*
 * Authenticates logins by opening a connection through DBTools to a configured URL with the user's
 * own login and password, then runs the same account pipeline as the custom service. The
 * constructor registers handle for PathRequest events. handle reads login, password and host from
 * the request, calls authenticate, finds the account or creates it from the template, checks it,
 * asks the domain to allow the login, resolves the group and sets the request context. Each
 * failure type is mapped to a message from the strings table. The static
 * StatementBuilder$Entry.breakAfterFirst is read on entry and may be flipped after a successful
 * request.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RequestHandler;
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
import com.elrorio.util.DBTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One service per domain context, holding the connection URL, an optional template name and a file
 * system factory.
 */
public class DBAccessAuthenticationService
        extends BaseService
        implements AuthenticationService, RequestHandler {

    /**
     * Checked by Assert.isValidString in the constructor. It is the only connection target used
     * for credential checks.
     */
    private final String url;
    /**
     * When null, accounts are never created from a template, so unknown logins fail.
     */
    private final String template;
    private final FileSystemFactory fileSystemFactory;

    /**
     * Built once at class load through unmask and decode. Entries are used by index, so their
     * order decides the logger name and each message.
     */
    private static final String[] strings = {
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))
    };

    public DBAccessAuthenticationService(EventContext context, String url, String template) {
        super(context);
        Assert.isValidString(url);

        this.url = url;
        this.template = template;
        this.fileSystemFactory = new CommonFileSystemFactory(context);

        // The logger must be assigned before logServiceCreated reads it. bindEvents runs last,
        // once every field is set.
        this.logger = Logger.getLogger(strings[2]);
        logServiceCreated();
        bindEvents();
    }

    public String getUrl() {
        return url;
    }

    public String getTemplate() {
        return template;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // The credentials count as valid exactly when a connection opens. It is closed at once
            // and nothing else is queried.
            DBTools.getConnection(url, credentials.getLogin(), credentials.getPassword()).close();
        } catch (Exception cause) {
            // Any exception, whether from opening or closing, is reported as
            // InvalidCredentialsException, and the cause is not kept.
            throw new InvalidCredentialsException();
        }
    }

    public boolean handle(PathRequest request, EventContext context) throws Request.RequestException {
        // Sampled once on entry. The flip at the end is based on this value, not on the current
        // one.
        boolean flag = StatementBuilder$Entry.breakAfterFirst;
        try {
            String login = request.getPath();
            String password = request.getTarget();
            String host = request.getLabel();

            Credentials credentials = new Credentials(login, password, host, domain.getName());
            authenticate(credentials);

            // Template creation needs both the recursive marker on the request and a configured
            // template.
            boolean createAccountFromTemplate =
                    request.isRecursive() && template != null;
            Account account = getAccount(login, password, createAccountFromTemplate);
            // The account checks run only after the database accepts the credentials.
            assertAccountValid(account);
            assertLoginAllowed(account, password);

            Group group = getGroup(account);
            request.setContext(account, group,
                    fileSystemFactory.create(account, password, group, Variables.templateFilter(domain.getName(), login)));
        } catch (AuthenticationException cause) {
            // Specific catch clauses must precede the Exception clause because Java uses the first
            // match. These map to fixed messages without logging.
            throw new Request.RequestException(request, strings[7]);
        } catch (AccountNotFoundException cause) {
            throw new Request.RequestException(request, strings[6]);
        } catch (RequestRejectedException cause) {
            throw new Request.RequestException(request, strings[8]);
        } catch (FileSystemFactory.CreationException cause) {
            throw new Request.RequestException(request, strings[5]);
        } catch (Exception cause) {
            logError(cause);
            throw new Request.RequestException(request, cause.getMessage());
        }

        // Runs only after a successful request. When AbstractEvent.count is nonzero, it sets
        // breakAfterFirst to the opposite of the value read on entry.
        if (AbstractEvent.count != 0) {
            StatementBuilder$Entry.breakAfterFirst = !flag;
        }
        // Returns true whenever the method returns normally. Every failure throws.
        return true;
    }

    @Override
    public String toString() {
        // Joins the URL, template, file system factory and base description, with fixed text from
        // the strings table between them.
        return strings[9] +
                url + '\'' +
                strings[12] +
                template + '\'' +
                strings[11] +
                fileSystemFactory +
                strings[10] +
                super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        // bindEvents and unbindEvents are synchronized on this instance, so attach and detach
        // cannot interleave.
        super.bindEvents();
        domain.attach(this, PathRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Detaches before the base unbind, which is the reverse of the bind order.
        domain.detach(this, PathRequest.class);
        super.unbindEvents();
    }

    private void assertAccountValid(Account account) throws Exception {
        // Either a disabled account or an expired one is enough to reject the login.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[3]);
        }
    }

    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        AuthenticationRequest authenticationRequest = new AuthenticationRequest(account, password);
        // The response is discarded, so a refusal has to surface as an exception from post.
        domain.post(authenticationRequest);
    }

    private Group getGroup(Account account) throws Request.RequestException {
        GroupRequest groupRequest = new GroupRequest(account.getGroupName());
        // Resolves the group named on the account through the domain.
        return domain.post(groupRequest).getGroup();
    }

    private Account getAccount(String login, String password, boolean createAccountFromTemplate)
            throws Exception {
        // A found account is returned at once, even when template creation is allowed.
        Account account = domain.post(new AccountLookupRequest(login)).getAccount();
        if (account != null) {
            return account;
        }

        if (createAccountFromTemplate) {
            // The template comes from dispatching AccountTemplateEvent. AccountEvent2 announces
            // the new account before it is returned.
            account = new AccountTemplateEvent(domain, template).dispatch().getTemplate().createAccount(
                    login,
                    password,
                    Variables.templateFilter(domain.getName(), login)
            );
            new AccountEvent2(domain, account).dispatch();

            return account;
        } else {
            // This is a plain Exception, so handle reports it through the catch-all with this
            // formatted message.
            throw new Exception(String.format(strings[1], login));
        }
    }

    private void logServiceCreated() {
        // The guard avoids formatting the message when INFO logging is off.
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(strings[4], domain.getName());
            logger.log(Level.INFO, message);
        }
    }

    private void logError(Exception e) {
        // Passing the exception keeps its stack trace with the warning.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    private static char[] unmask(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character value is XORed with the constant. Other lengths are returned
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        // The key comes from i % 5. For example, i = 6 gives 6 % 5 = 1 and key 67. The result is
        // interned, so equal texts share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
